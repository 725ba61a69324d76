// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.screens.Screen (with the input dispatch of its
// AbstractContainerEventHandler parent): widgets, focus, drawing, Escape, clicked text styles and file drops; modifier
// keys come from standInModifiers (GLFW MOD bits, set by the host around each input). No focus navigation or narration.
package net.minecraft.client.gui.screens;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public abstract class Screen implements Renderable {
    /** The GLFW modifier bits (shift 1, control 2, alt 4) held during the current input; set by the host. */
    public static int standInModifiers;
    private static final ResourceLocation INWORLD_MENU_BACKGROUND = ResourceLocation.withDefaultNamespace("textures/gui/inworld_menu_background.png");

    protected final Component title;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    @Nullable
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    @Nullable
    private GuiEventListener focused;
    private boolean isDragging;

    protected Screen(Component title) {
        this.title = title;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        for (Renderable renderable : this.renderables) {
            renderable.render(guiGraphics, mouseX, mouseY, partialTick);
        }
    }

    // The game also draws the blur; a world is always loaded here, so only the in-world menu background is recorded.
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.blit(INWORLD_MENU_BACKGROUND, 0, 0, 0.0F, 0.0F, this.width, this.height, 32, 32);
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape closes every screen here. The game first calls shouldCloseOnEsc, so a screen that
        // overrides it to return false stays open in the game but closes in this stub.
        if (keyCode == 256) {
            this.onClose();
            return true;
        }
        return this.getFocused() != null && this.getFocused().keyPressed(keyCode, scanCode, modifiers);
    }

    public void onClose() {
        this.minecraft.setScreen(null);
    }

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        this.renderables.add(widget);
        return this.addWidget(widget);
    }

    protected <T extends Renderable> T addRenderableOnly(T renderable) {
        this.renderables.add(renderable);
        return renderable;
    }

    protected <T extends GuiEventListener> T addWidget(T listener) {
        this.children.add(listener);
        return listener;
    }

    protected void removeWidget(GuiEventListener listener) {
        if (listener instanceof Renderable renderable) {
            this.renderables.remove(renderable);
        }
        this.children.remove(listener);
    }

    public boolean handleComponentClicked(@Nullable Style style) {
        if (style == null) {
            return false;
        }
        ClickEvent clickEvent = style.getClickEvent();
        if (hasShiftDown()) {
            if (style.getInsertion() != null) {
                this.insertText(style.getInsertion(), false);
            }
        } else if (clickEvent != null) {
            // OPEN_URL would ask to open a browser; the stand-in opens none.
            if (clickEvent.getAction() == ClickEvent.Action.SUGGEST_COMMAND) {
                this.insertText(clickEvent.getValue(), true);
            } else if (clickEvent.getAction() == ClickEvent.Action.RUN_COMMAND) {
                String command = clickEvent.getValue();
                // Here a value without the leading slash is dropped silently, and the result of
                // sendUnsignedCommand is ignored. The game logs an error in both cases.
                if (command.startsWith("/")) {
                    this.minecraft.player.connection.sendUnsignedCommand(command.substring(1));
                }
            }
            // COPY_TO_CLIPBOARD and OPEN_FILE also do nothing here but still return true. The game
            // copies the value to the clipboard or opens the file.
            return true;
        }
        return false;
    }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        // the game tells the first init from a resize; as widgets are only added in init, both rebuild them
        this.rebuildWidgets();
    }

    protected void rebuildWidgets() {
        this.renderables.clear();
        this.children.clear();
        this.setFocused(null);
        this.init();
        this.setInitialFocus();
    }

    protected void init() {
    }

    // The game focuses the first widget here only after keyboard navigation; the stand-in has none.
    protected void setInitialFocus() {
    }

    public void tick() {
    }

    public void removed() {
    }

    public boolean isPauseScreen() {
        return true;
    }

    /**
     * Bit 2 means control on every platform here, whereas on macOS the game checks the Command
     * keys instead.
     */
    public static boolean hasControlDown() {
        return (standInModifiers & 2) != 0;
    }

    public static boolean hasShiftDown() {
        return (standInModifiers & 1) != 0;
    }

    // Control held without shift or alt.
    public static boolean isCut(int keyCode) {
        return keyCode == 88 && (standInModifiers & 7) == 2;
    }

    public static boolean isPaste(int keyCode) {
        return keyCode == 86 && (standInModifiers & 7) == 2;
    }

    public static boolean isCopy(int keyCode) {
        return keyCode == 67 && (standInModifiers & 7) == 2;
    }

    public static boolean isSelectAll(int keyCode) {
        return keyCode == 65 && (standInModifiers & 7) == 2;
    }

    public void insertText(String text, boolean overwrite) {
    }

    public void onFilesDrop(List<Path> packs) {
    }

    public Optional<GuiEventListener> getChildAt(double mouseX, double mouseY) {
        for (GuiEventListener listener : this.children) {
            if (listener.isMouseOver(mouseX, mouseY)) {
                return Optional.of(listener);
            }
        }
        return Optional.empty();
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (GuiEventListener listener : this.children) {
            if (listener.mouseClicked(mouseX, mouseY, button)) {
                this.setFocused(listener);
                if (button == 0) {
                    this.isDragging = true;
                }
                return true;
            }
        }
        return false;
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0 && this.isDragging) {
            this.isDragging = false;
            if (this.getFocused() != null) {
                return this.getFocused().mouseReleased(mouseX, mouseY, button);
            }
        }
        return this.getChildAt(mouseX, mouseY).filter(listener -> listener.mouseReleased(mouseX, mouseY, button)).isPresent();
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return this.getFocused() != null && this.isDragging && button == 0 && this.getFocused().mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return this.getChildAt(mouseX, mouseY).filter(listener -> listener.mouseScrolled(mouseX, mouseY, scrollX, scrollY)).isPresent();
    }

    public boolean charTyped(char codePoint, int modifiers) {
        return this.getFocused() != null && this.getFocused().charTyped(codePoint, modifiers);
    }

    @Nullable
    public GuiEventListener getFocused() {
        return this.focused;
    }

    public void setFocused(@Nullable GuiEventListener listener) {
        if (this.focused != null) {
            this.focused.setFocused(false);
        }
        if (listener != null) {
            listener.setFocused(true);
        }
        this.focused = listener;
    }
}
