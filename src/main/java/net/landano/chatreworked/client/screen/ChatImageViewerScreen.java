/*
 * Shows the images attached to one chat message in a full-screen viewer, reading the list from
 * ClientChatImageStore by message id on every use instead of keeping a copy. Each tick and each
 * render asks the server for the full image at a throttled rate. Each render decodes the best
 * bytes on hand (full, else preview) into a dynamic texture. The download button opens a modal
 * confirmation, and confirming writes the full bytes to the configured directory under a cleaned,
 * unique file name. The selected index, the texture fields and the modal flag are shared by
 * rendering, input and tick handling, and refreshWidgets must run after any of them changes so the
 * buttons' positions and visibility match.
 */
package net.landano.chatreworked.client.screen;

import com.mojang.blaze3d.platform.NativeImage;

import dev.dirs.UserDirectories;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.landano.chatreworked.ChatReworked;
import net.landano.chatreworked.client.chat.image.ClientChatImage;
import net.landano.chatreworked.client.chat.image.ClientChatImageStore;
import net.landano.chatreworked.common.network.ModNetworking;
import net.landano.chatreworked.common.network.packets.FullImageRequestC2SPacket;
import net.landano.chatreworked.common.util.ImageUtils;
import net.landano.chatreworked.config.ClientConfig;
import net.landano.chatreworked.config.ModConfigs;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.system.MemoryUtil;

/**
 * Not a pause screen, and all of its widgets are its own ViewerButton instances, positioned again
 * on every refresh rather than only in init.
 */
public final class ChatImageViewerScreen extends Screen {

    /**
     * Margin in GUI pixels between the screen edges and the side buttons, the close button and the
     * bottom of the image area.
     */
    private static final int SCREEN_PADDING = 18;
    private static final int IMAGE_PADDING = 8;
    private static final int TITLE_HEIGHT = 16;

    private static final int SIDE_BUTTON_SIZE = 24;
    private static final int CLOSE_BUTTON_SIZE = 18;
    private static final int DOWNLOAD_BUTTON_SIZE = 18;
    private static final int DOWNLOAD_BUTTON_GAP = 5;

    private static final int CONFIRMATION_WIDTH = 400;
    private static final int CONFIRMATION_HEIGHT = 104;
    private static final int CONFIRMATION_BUTTON_WIDTH = 92;
    private static final int CONFIRMATION_BUTTON_HEIGHT = 20;
    private static final int CONFIRMATION_BUTTON_GAP = 8;

    /**
     * Minimum number of screen ticks between two full-image requests for the same image id.
     */
    private static final int FULL_REQUEST_RETRY_TICKS = 20;
    /**
     * Number of ticks a download status line stays visible after showDownloadStatus sets it.
     */
    private static final int DOWNLOAD_STATUS_DURATION_TICKS = 100;

    @Nullable
    private final Screen parent;

    /**
     * Key into ClientChatImageStore; the list it returns may grow or shrink while the screen is
     * open.
     */
    private final UUID messageId;
    /**
     * Maps image id to the screenTicks value of its last full request. Entries are never removed,
     * so there is one per image requested while the screen is open.
     */
    private final Map<UUID, Integer> lastFullRequestTick = new HashMap<>();

    /**
     * Clock for request throttling; it starts at zero when the screen is created and counts ticks,
     * not frames.
     */
    private int screenTicks;
    /**
     * May point past the end when the list shrinks; currentImage and requestCurrentFullIfNeeded
     * clamp it to the last index before using it.
     */
    private int selectedIndex;

    @Nullable
    private ResourceLocation textureLocation;

    @Nullable
    private UUID loadedImageId;
    private boolean loadedFull;

    private int textureWidth;
    private int textureHeight;
    /**
     * Increases on every upload, so each new texture gets a location not used before on this
     * screen.
     */
    private int textureSerial;

    @Nullable
    private ViewerButton previousButton;

    @Nullable
    private ViewerButton nextButton;

    @Nullable
    private ViewerButton closeButton;

    @Nullable
    private ViewerButton downloadButton;

    @Nullable
    private ViewerButton confirmDownloadButton;

    @Nullable
    private ViewerButton cancelDownloadButton;

    /**
     * While true, the dark popup is drawn, the normal buttons are hidden, and all clicks and keys
     * are handled as modal input.
     */
    private boolean downloadConfirmationOpen;

    @Nullable
    private Component downloadStatus;

    private int downloadStatusColor = 0xFFFFFFFF;
    private int downloadStatusTicks;

    /**
     * A negative index is raised to 0 here; the upper bound can only be checked against the live
     * list later.
     */
    public ChatImageViewerScreen(@Nullable Screen parent, UUID messageId, int selectedIndex) {
        super(Component.translatable("gui.chatreworked.chat_images"));
        this.parent = parent;
        this.messageId = messageId;
        this.selectedIndex = Math.max(0, selectedIndex);
    }

    /**
     * Creates all six buttons. The download and confirmation buttons start at 0,0 because
     * refreshWidgets at the end places them.
     */
    @Override
    protected void init() {
        ImageArea area = imageArea();
        // Centers the side buttons vertically on the image area: the area's middle minus half the
        // 24-pixel button.
        int sideButtonsY = area.y() + area.height() / 2 - SIDE_BUTTON_SIZE / 2;

        this.previousButton = addRenderableWidget(new ViewerButton(
                SCREEN_PADDING,
                sideButtonsY,
                SIDE_BUTTON_SIZE,
                SIDE_BUTTON_SIZE,
                Component.literal("<").withStyle(ChatFormatting.BOLD),
                null,
                this::previousImage
        ));

        this.nextButton = addRenderableWidget(new ViewerButton(
                width - SCREEN_PADDING - SIDE_BUTTON_SIZE,
                sideButtonsY,
                SIDE_BUTTON_SIZE,
                SIDE_BUTTON_SIZE,
                Component.literal(">").withStyle(ChatFormatting.BOLD),
                null,
                this::nextImage
        ));

        int titleY = imageArea().y() - TITLE_HEIGHT;
        // Centers the close button on the title text line. With a 9-pixel font line and an
        // 18-pixel button, (9 - 18) / 2 truncates to -4, so closeY is titleY - 5.
        int closeY = titleY - 1 + (font.lineHeight - CLOSE_BUTTON_SIZE) / 2;

        this.closeButton = addRenderableWidget(new ViewerButton(
                width - SCREEN_PADDING - CLOSE_BUTTON_SIZE,
                closeY,
                CLOSE_BUTTON_SIZE,
                CLOSE_BUTTON_SIZE,
                Component.literal("×"),
                null,
                this::onClose
        ));

        this.downloadButton = addRenderableWidget(new ViewerButton(
                0,
                0,
                DOWNLOAD_BUTTON_SIZE,
                DOWNLOAD_BUTTON_SIZE,
                Component.literal("↓"),
                SoundEvents.UI_BUTTON_CLICK.value(),
                this::openDownloadConfirmation
        ));

        this.confirmDownloadButton = addRenderableWidget(new ViewerButton(
                0,
                0,
                CONFIRMATION_BUTTON_WIDTH,
                CONFIRMATION_BUTTON_HEIGHT,
                Component.translatable("gui.chatreworked.download")
                        .withStyle(ChatFormatting.BLUE, ChatFormatting.BOLD),
                SoundEvents.UI_CARTOGRAPHY_TABLE_TAKE_RESULT,
                () -> {
                    // Closing the modal first means that whatever the save outcome, the screen is
                    // back in normal view when the status line appears.
                    closeDownloadConfirmation();
                    downloadCurrentImage();
                }
        ));

        this.cancelDownloadButton = addRenderableWidget(new ViewerButton(
                0,
                0,
                CONFIRMATION_BUTTON_WIDTH,
                CONFIRMATION_BUTTON_HEIGHT,
                Component.translatable("gui.cancel").withStyle(ChatFormatting.GRAY),
                SoundEvents.UI_BUTTON_CLICK.value(),
                this::closeDownloadConfirmation
        ));

        // Applies layout and visibility now, since the buttons were just created at placeholder
        // positions.
        refreshWidgets();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void tick() {
        screenTicks++;

        requestCurrentFullIfNeeded();

        // Counts the status timer down by one per tick and clears the message on the tick it
        // reaches zero; a timer already at zero is left alone.
        if (downloadStatusTicks > 0
                && --downloadStatusTicks == 0) {
            downloadStatus = null;
        }

        // Running this every tick picks up changes in the store, such as full bytes arriving,
        // which enables the confirm button.
        refreshWidgets();
    }

    /**
     * Tick-side counterpart to the request made in render. It clamps the index the same way
     * currentImage does, and a hidden spoiler is not requested until it is revealed.
     */
    private void requestCurrentFullIfNeeded() {
        List<ClientChatImage> images = ClientChatImageStore.imagesForMessage(messageId);

        if (images.isEmpty()) {
            return;
        }

        if (selectedIndex >= images.size()) {
            selectedIndex = images.size() - 1;
        }

        ClientChatImage image = images.get(selectedIndex);

        if (!image.hiddenSpoiler()) {
            requestFullIfNeeded(image);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The superclass draws the background and every registered widget first. The image area
        // and the modal overlay are then painted over them, which is why the modal buttons are
        // drawn again at the end.
        super.render(graphics, mouseX, mouseY, partialTick);

        List<ClientChatImage> images = ClientChatImageStore.imagesForMessage(messageId);
        ClientChatImage image = currentImage();

        // The message has no images, possibly because the store dropped them, so any texture is
        // released and the modal is forced shut before the placeholder text is drawn.
        if (image == null) {
            closeTexture();
            downloadConfirmationOpen = false;
            refreshWidgets();

            graphics.drawCenteredString(
                    font,
                    Component.translatable("gui.chatreworked.no_images"),
                    width / 2,
                    height / 2 - 4,
                    0xFFFFFFFF
            );

            return;
        }

        // A hidden spoiler keeps no texture, so revealed pixels are never held while the
        // placeholder shows.
        if (!image.hiddenSpoiler()) {
            requestFullIfNeeded(image);
            updateTexture(image);
        } else {
            closeTexture();
        }

        ImageArea area = imageArea();

        // A 1-pixel translucent frame, then the dark fill inside it, so the frame only shows
        // around the edge.
        graphics.fill(
                area.x() - 1,
                area.y() - 1,
                area.right() + 1,
                area.bottom() + 1,
                0x60FFFFFF
        );

        graphics.fill(
                area.x(),
                area.y(),
                area.right(),
                area.bottom(),
                0xC0000000
        );

        renderTitle(graphics, image, images.size(), area.y());

        // Three display states: the spoiler placeholder, the decoded texture once it has a
        // location and a size, or a loading message while no bytes are decoded.
        if (image.hiddenSpoiler()) {
            renderSpoilerPlaceholder(graphics, area, mouseX, mouseY);
        } else if (textureLocation != null && textureWidth > 0 && textureHeight > 0) {
            renderImage(graphics, area.x(), area.y(), area.width(), area.height());
        } else {
            graphics.drawCenteredString(
                    font,
                    Component.translatable("gui.chatreworked.loading_image"),
                    area.x() + area.width() / 2,
                    area.y() + area.height() / 2 - 4,
                    0xFFAAAAAA
            );
        }

        renderDownloadStatus(graphics);

        if (downloadConfirmationOpen) {
            renderDownloadConfirmation(graphics, image);
            renderModalWidgets(graphics, mouseX, mouseY, partialTick);
        }
    }

    private void renderSpoilerPlaceholder(GuiGraphics graphics, ImageArea area, int mouseX, int mouseY) {
        int centerX = area.x() + area.width() / 2;
        int centerY = area.y() + area.height() / 2;
        // The reveal hint brightens while the pointer is over the image area, which is where
        // mouseClicked reveals the spoiler.
        int revealColor = area.contains(mouseX, mouseY) ? 0xFFFFFFFF : 0xFFAAAAAA;

        graphics.drawCenteredString(
                font,
                Component.translatable("gui.chatreworked.spoiler_image"),
                centerX,
                centerY - 12,
                0xFFFFFFFF
        );

        graphics.drawCenteredString(
                font,
                Component.translatable("gui.chatreworked.click_to_reveal"),
                centerX,
                centerY + 4,
                revealColor
        );
    }

    /**
     * Uses the same width math as layoutWidgets. The two must stay in step, or the download button
     * will not sit just after the title text.
     */
    private void renderTitle(GuiGraphics graphics, ClientChatImage image, int imageCount, int imageAreaY) {
        String imageName = image.hiddenSpoiler()
                ? Component.translatable("gui.chatreworked.spoiler").getString()
                : image.fileName();

        // For example, the second of five images named cat.png gives "2/5  cat.png".
        String title = (selectedIndex + 1) + "/" + imageCount + "  " + imageName;

        // Leaves room for the close button plus 8 pixels, then the title width leaves room for the
        // gap and the download button that share the centered group.
        int maxGroupWidth = width - SCREEN_PADDING * 2 - CLOSE_BUTTON_SIZE - 8;
        int maxTitleWidth = Math.max(0, maxGroupWidth - DOWNLOAD_BUTTON_GAP - DOWNLOAD_BUTTON_SIZE);

        String trimmedTitle = shortenMiddle(title, maxTitleWidth);
        int titleWidth = font.width(trimmedTitle);
        int groupWidth = titleWidth + DOWNLOAD_BUTTON_GAP + DOWNLOAD_BUTTON_SIZE;
        int groupX = (width - groupWidth) / 2;
        int titleY = imageAreaY - TITLE_HEIGHT;

        graphics.drawString(font, trimmedTitle, groupX, titleY, 0xFFFFFFFF);
    }

    /**
     * Scales to fit inside the area while keeping the aspect ratio, enlarging small images too. An
     * 800x400 texture in a 400x300 area gets scale min(0.5, 0.75) = 0.5, so it is drawn at 400x200
     * with 50 pixels above and below.
     */
    private void renderImage(GuiGraphics graphics, int areaX, int areaY, int areaWidth, int areaHeight) {
        float scale = Math.min(
                (float) areaWidth / (float) textureWidth,
                (float) areaHeight / (float) textureHeight
        );

        // The floor of 1 keeps a tiny scaled size from collapsing to nothing after rounding.
        int drawWidth = Math.max(1, Math.round(textureWidth * scale));
        int drawHeight = Math.max(1, Math.round(textureHeight * scale));
        int drawX = areaX + (areaWidth - drawWidth) / 2;
        int drawY = areaY + (areaHeight - drawHeight) / 2;

        // The scissor clips to the area in case rounding makes the drawn size one pixel larger
        // than the area.
        graphics.enableScissor(areaX, areaY, areaX + areaWidth, areaY + areaHeight);
        // Draws the whole texture, from UV 0,0 across its full width and height, stretched to the
        // scaled size.
        graphics.blit(
                textureLocation,
                drawX,
                drawY,
                drawWidth,
                drawHeight,
                0.0F,
                0.0F,
                textureWidth,
                textureHeight,
                textureWidth,
                textureHeight
        );
        graphics.disableScissor();
    }

    private void renderDownloadConfirmation(GuiGraphics graphics, ClientChatImage image) {
        // Dims the whole screen, including the widgets already drawn, behind the popup.
        graphics.fill(0, 0, width, height, 0xA0000000);

        // The popup is at most 400 pixels wide and shrinks to the screen width minus both margins
        // on narrow windows.
        int popupWidth = Math.min(CONFIRMATION_WIDTH, width - SCREEN_PADDING * 2);
        int popupHeight = CONFIRMATION_HEIGHT;
        int popupX = (width - popupWidth) / 2;
        int popupY = (height - popupHeight) / 2;

        graphics.fill(
                popupX - 1,
                popupY - 1,
                popupX + popupWidth + 1,
                popupY + popupHeight + 1,
                0xA0FFFFFF
        );
        graphics.fill(
                popupX,
                popupY,
                popupX + popupWidth,
                popupY + popupHeight,
                0xF0101010
        );

        graphics.drawCenteredString(
                font,
                Component.translatable("gui.chatreworked.download_image"),
                width / 2,
                popupY + 14,
                0xFFFFFFFF
        );

        // The destination text appears only once full bytes exist, matching the condition that
        // enables the confirm button in updateWidgetState.
        boolean fullImageReady = image.hasFull() && image.fullBytes() != null;

        if (fullImageReady) {
            // The switch covers both configured locations and picks the matching translation key.
            String descriptionKey = switch (ModConfigs.CLIENT.get().imagesDownloadLocation) {
                case USER_DOWNLOADS ->
                        "gui.chatreworked.download_image.description.user_downloads";
                case MODPACK_DIR -> "gui.chatreworked.download_image.description.modpack_dir";
            };

            graphics.drawCenteredString(
                    font,
                    Component.translatable(descriptionKey),
                    width / 2,
                    popupY + 36,
                    0xFFCCCCCC
            );
        } else {
            graphics.drawCenteredString(
                    font,
                    Component.translatable("gui.chatreworked.download_image.loading.0"),
                    width / 2,
                    popupY + 32,
                    0xFFFFCC66
            );
            graphics.drawCenteredString(
                    font,
                    Component.translatable("gui.chatreworked.download_image.loading.1"),
                    width / 2,
                    popupY + 44,
                    0xFFCCCCCC
            );
        }
    }

    /**
     * Draws the status as a centered line above the bottom margin, on a dark box padded 5 pixels
     * to each side and 4 above and below.
     */
    private void renderDownloadStatus(GuiGraphics graphics) {
        if (downloadStatus == null || downloadStatusTicks <= 0) {
            return;
        }

        int maxWidth = width - SCREEN_PADDING * 2 - 16;
        String statusText = shortenMiddle(downloadStatus.getString(), maxWidth);
        int statusWidth = font.width(statusText);
        int statusX = (width - statusWidth) / 2;
        int statusY = height - SCREEN_PADDING - font.lineHeight - 5;

        graphics.fill(
                statusX - 5,
                statusY - 4,
                statusX + statusWidth + 5,
                statusY + font.lineHeight + 4,
                0xD0000000
        );
        graphics.drawString(font, statusText, statusX, statusY, downloadStatusColor);
    }

    /**
     * Called from tick, render, click and download, so throttling by image id keeps every-frame
     * calls from flooding the server. The default of -21 lets the first call at screenTicks 0
     * pass, since 0 - (-21) = 21 ≥ 20. A request at tick 5 then allows the next one at tick 25.
     */
    private void requestFullIfNeeded(ClientChatImage image) {
        if (image.hasFull()) {
            return;
        }

        int lastRequestTick = lastFullRequestTick.getOrDefault(
                image.imageId(),
                -FULL_REQUEST_RETRY_TICKS - 1
        );

        if (screenTicks - lastRequestTick < FULL_REQUEST_RETRY_TICKS) {
            return;
        }

        // The tick is recorded before sending, so the throttle applies even if no reply ever
        // arrives.
        lastFullRequestTick.put(image.imageId(), screenTicks);

        ModNetworking.sendToServer(new FullImageRequestC2SPacket(
                image.messageId(),
                image.imageId()
        ));
    }

    /**
     * Prefers full bytes over the preview and decodes again only when the image id or the
     * full/preview choice changes. When full bytes arrive, the preview texture is replaced on the
     * next frame.
     */
    private void updateTexture(ClientChatImage image) {
        if (image.hiddenSpoiler()) {
            closeTexture();
            return;
        }

        byte[] bytes = image.hasFull() ? image.fullBytes() : image.previewBytes();
        boolean usingFull = image.hasFull();

        // With no bytes on hand, a texture that already belongs to this image is kept on screen; a
        // texture from a different image is dropped so it is not shown under this title.
        if (bytes == null) {
            if (!image.imageId().equals(loadedImageId)) {
                closeTexture();
            }

            return;
        }

        if (image.imageId().equals(loadedImageId) && loadedFull == usingFull) {
            return;
        }

        // The old texture is released before the new one is registered, so only one viewer texture
        // is held at a time.
        closeTexture();

        try {
            NativeImage nativeImage = readNativeImage(bytes);

            textureWidth = nativeImage.getWidth();
            textureHeight = nativeImage.getHeight();

            // Each upload gets a new path built from the serial, such as chat_image_viewer/0, then
            // chat_image_viewer/1.
            textureLocation = ResourceLocation.fromNamespaceAndPath(
                    "chatreworked",
                    "chat_image_viewer/" + (textureSerial++)
            );

            Minecraft.getInstance().getTextureManager().register(
                    textureLocation,
                    new DynamicTexture(nativeImage)
            );

            loadedImageId = image.imageId();
            loadedFull = usingFull;
        } catch (IOException exception) {
            exception.printStackTrace();
            closeTexture();
        }
    }

    /**
     * Decodes PNG through NativeImage and JPEG through ImageIO; any other byte signature throws
     * IOException.
     */
    private static NativeImage readNativeImage(byte[] bytes) throws IOException {
        if (ImageUtils.isPng(bytes)) {
            // NativeImage.read takes a direct buffer, so the bytes are copied into off-heap
            // memory, which the finally block frees on both the success and the failure path.
            ByteBuffer buffer = MemoryUtil.memAlloc(bytes.length);

            try {
                buffer.put(bytes);
                // flip sets the position back to 0 and the limit to the bytes written, so the read
                // sees exactly the image data.
                buffer.flip();

                return NativeImage.read(buffer);
            } finally {
                MemoryUtil.memFree(buffer);
            }
        }

        if (ImageUtils.isJpeg(bytes)) {
            // ImageIO returns null when no installed reader accepts the stream, and that null is
            // turned into an IOException here.
            BufferedImage bufferedImage = ImageIO.read(new ByteArrayInputStream(bytes));

            if (bufferedImage == null) {
                throw new IOException("Failed to decode JPEG image");
            }

            int width = bufferedImage.getWidth();
            int height = bufferedImage.getHeight();
            NativeImage nativeImage = new NativeImage(width, height, false);

            try {
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        int argb = bufferedImage.getRGB(x, y);

                        // Splits the ARGB pixel that getRGB returns. For example, 0xFF112233 gives
                        // alpha FF, red 11, green 22 and blue 33, which are repacked as
                        // 0xFF332211.
                        int alpha = argb >>> 24 & 0xFF;
                        int red = argb >>> 16 & 0xFF;
                        int green = argb >>> 8 & 0xFF;
                        int blue = argb & 0xFF;

                        // NativeImage expects pixels in ABGR order
                        int abgr = alpha << 24 | blue << 16 | green << 8 | red;

                        nativeImage.setPixelRGBA(x, y, abgr);
                    }
                }

                return nativeImage;
            } catch (RuntimeException exception) {
                nativeImage.close();
                throw exception;
            }
        }

        throw new IOException("Unsupported image format");
    }

    /**
     * Steps back with wrap-around: with three images, index 0 becomes -1 and then 2. Releasing the
     * texture makes the next render decode the new image.
     */
    private void previousImage() {
        List<ClientChatImage> images = ClientChatImageStore.imagesForMessage(messageId);

        if (images.isEmpty()) {
            return;
        }

        selectedIndex--;

        if (selectedIndex < 0) {
            selectedIndex = images.size() - 1;
        }

        closeTexture();
        refreshWidgets();
    }

    /**
     * Steps forward with wrap-around: with three images, index 2 becomes 3 and then 0.
     */
    private void nextImage() {
        List<ClientChatImage> images = ClientChatImageStore.imagesForMessage(messageId);

        if (images.isEmpty()) {
            return;
        }

        selectedIndex++;

        if (selectedIndex >= images.size()) {
            selectedIndex = 0;
        }

        closeTexture();
        refreshWidgets();
    }

    /**
     * Refreshing at once hides the normal buttons and shows the confirm and cancel pair before the
     * next frame.
     */
    private void openDownloadConfirmation() {
        downloadConfirmationOpen = true;
        refreshWidgets();
    }

    private void closeDownloadConfirmation() {
        downloadConfirmationOpen = false;
        refreshWidgets();
    }

    /**
     * Saves only full bytes, never the preview. If they are not on hand yet, it asks for them
     * (subject to throttling) and shows a loading status instead of saving.
     */
    private void downloadCurrentImage() {
        List<ClientChatImage> images = ClientChatImageStore.imagesForMessage(messageId);

        if (images.isEmpty() || selectedIndex >= images.size()) {
            showDownloadStatus(
                    Component.translatable("gui.chatreworked.image_unavailable"),
                    0xFFFF7777
            );
            return;
        }

        ClientChatImage image = images.get(selectedIndex);
        byte[] bytes = image.fullBytes();

        if (!image.hasFull() || bytes == null) {
            requestFullIfNeeded(image);

            showDownloadStatus(
                    Component.translatable("gui.chatreworked.loading_image"),
                    0xFFFFCC66
            );
            return;
        }

        try {
            Path savedFile = saveDownloadedImage(image, bytes);

            showDownloadStatus(
                    Component.translatable(
                            ModConfigs.CLIENT.get().imagesDownloadLocation
                                    == ClientConfig.ImagesDownloadLocation.USER_DOWNLOADS
                                    ? "gui.chatreworked.image_saved.user_downloads"
                                    : "gui.chatreworked.image_saved.modpack_dir",
                            savedFile.getFileName().toString()
                    ),
                    0xFF77FF77
            );
        } catch (IOException | RuntimeException exception) {
            exception.printStackTrace();

            // Falls back to the exception's simple class name when the message is null or blank,
            // so the failure line always names some reason.
            String reason = exception.getMessage();

            if (reason == null || reason.isBlank()) {
                reason = exception.getClass().getSimpleName();
            }

            showDownloadStatus(
                    Component.translatable("gui.chatreworked.download_failed", reason),
                    0xFFFF7777
            );
        }
    }

    /**
     * Builds the name in this order: clean it, append a short id, force the extension that matches
     * the bytes, then make it unique. "my:pic.jpeg" with PNG bytes and an id beginning 1a2b3c4d
     * becomes "my_pic.jpeg", then "my_pic [1a2b3c4d].jpeg", then "my_pic [1a2b3c4d].png".
     */
    private Path saveDownloadedImage(ClientChatImage image, byte[] bytes) throws IOException {
        Path downloadDirectory = resolveImageDownloadDirectory();

        // Creates any missing parent folders; a directory that already exists is not an error.
        Files.createDirectories(downloadDirectory);

        String fileName = sanitizeFileName(image.fileName(), image.imageId());
        fileName = addImageIdSuffix(fileName, image.imageId());
        fileName = useActualImageExtension(fileName, bytes);

        return writeUniqueFile(downloadDirectory, fileName, bytes);
    }

    private Path resolveImageDownloadDirectory() throws IOException {
        return switch (ModConfigs.CLIENT.get().imagesDownloadLocation) {
            case USER_DOWNLOADS -> resolveUserDownloadsDirectory();
            case MODPACK_DIR -> resolveModpackDownloadsDirectory();
        };
    }

    /**
     * Both failure paths, the lookup throwing and no downloads folder being known, become
     * IOException, so downloadCurrentImage shows the message as a failure status.
     */
    private Path resolveUserDownloadsDirectory() throws IOException {
        UserDirectories userDirectories;

        try {
            userDirectories = UserDirectories.get();
        } catch (RuntimeException exception) {
            String error = "Could not locate user downloads directory";
            ChatReworked.LOGGER.error(error, exception);
            throw new IOException(error, exception);
        }
        if (userDirectories.downloadDir == null) {
            String error = "Could not locate user downloads directory";
            ChatReworked.LOGGER.error(error);
            throw new IOException(error);
        }

        return Path.of(userDirectories.downloadDir)
                .toAbsolutePath()
                .normalize();
    }

    /**
     * Resolves to the chatreworked/downloads folder inside the game directory, as an absolute,
     * normalized path.
     */
    private Path resolveModpackDownloadsDirectory() {
        return Minecraft.getInstance().gameDirectory
                .toPath()
                .resolve("chatreworked")
                .resolve("downloads")
                .toAbsolutePath()
                .normalize();
    }

    /**
     * CREATE_NEW makes the write fail if the file exists, so nothing is overwritten. Names are
     * tried as "name.png", then "name (1).png", "name (2).png" and so on, for at most 10,000
     * attempts.
     */
    private static Path writeUniqueFile(Path directory, String fileName, byte[] bytes) throws IOException {
        String baseName;
        String extension;
        int extensionIndex = fileName.lastIndexOf('.');

        // A dot at index 0 (".png") or at the very end is not treated as an extension separator,
        // so the whole name counts as the base.
        if (extensionIndex > 0 && extensionIndex < fileName.length() - 1) {
            baseName = fileName.substring(0, extensionIndex);
            extension = fileName.substring(extensionIndex);
        } else {
            baseName = fileName;
            extension = "";
        }

        int copyIndex = 0;

        while (copyIndex < 10_000) {
            String candidateName = copyIndex == 0
                    ? baseName + extension
                    : baseName + " (" + copyIndex + ")" + extension;

            Path candidate = directory.resolve(candidateName);

            try {
                Files.write(
                        candidate,
                        bytes,
                        StandardOpenOption.CREATE_NEW,
                        StandardOpenOption.WRITE
                );
                return candidate;
            } catch (FileAlreadyExistsException ignored) {
                copyIndex++;
            }
        }

        throw new IOException("Could not choose an unused file name");
    }

    /**
     * Appends the first 8 hex digits of the id, with dashes removed, before the extension,
     * shortening the base so the total stays at 180. A ".png" name gets an 11-character suffix,
     * leaving 180 - 11 - 4 = 165 characters for the base.
     */
    private static String addImageIdSuffix(String fileName, UUID imageId) {
        String compactId = imageId.toString().replace("-", "");
        String shortId = compactId.substring(0, Math.min(8, compactId.length()));
        String suffix = " [" + shortId + "]";

        String baseName;
        String extension;

        int extensionIndex = fileName.lastIndexOf('.');

        if (extensionIndex > 0 && extensionIndex < fileName.length() - 1) {
            baseName = fileName.substring(0, extensionIndex);
            extension = fileName.substring(extensionIndex);
        } else {
            baseName = fileName;
            extension = "";
        }

        int maximumLength = 180;
        int maximumBaseLength = maximumLength - suffix.length() - extension.length();

        if (baseName.length() > maximumBaseLength) {
            // The floor of 1 keeps one base character when the extension is very long, even if the
            // result then exceeds 180.
            baseName = baseName.substring(0, Math.max(1, maximumBaseLength));
        }

        return baseName + suffix + extension;
    }

    /**
     * Turns an arbitrary sender-supplied name into one usable as a file name on common file
     * systems; a null name is treated as empty.
     */
    private static String sanitizeFileName(@Nullable String fileName, UUID imageId) {
        if (fileName == null) {
            fileName = "";
        }

        // Replaces characters that Windows does not allow in file names, and control characters,
        // with underscores, then trims whitespace.
        fileName = fileName
                .replaceAll("[<>:\"/\\\\|?*\\p{Cntrl}]", "_")
                .strip();

        // Trailing dots and the spaces before them are removed in turn: "photo. ." becomes "photo.
        // ", then "photo.", then "photo".
        while (fileName.endsWith(".")) {
            fileName = fileName.substring(0, fileName.length() - 1).stripTrailing();
        }

        if (fileName.isBlank() || fileName.equals("..")) {
            // An empty result falls back to a name built from the full image id.
            fileName = "chat-image-" + imageId;
        }

        // Checks only the part before the last dot, so both "con" and "CON.txt" get a leading
        // underscore.
        int extensionIndex = fileName.lastIndexOf('.');
        String baseName = extensionIndex > 0 ? fileName.substring(0, extensionIndex) : fileName;

        // Reserved device names on Windows
        if (baseName.matches("(?i)^(con|prn|aux|nul|com[1-9]|lpt[1-9])$")) {
            fileName = "_" + fileName;
        }

        int maximumLength = 180;

        // Shortening keeps the extension when there is one and cuts characters from the end of the
        // base.
        if (fileName.length() > maximumLength) {
            extensionIndex = fileName.lastIndexOf('.');

            if (extensionIndex > 0 && extensionIndex < fileName.length() - 1) {
                String extension = fileName.substring(extensionIndex);
                int baseLength = Math.max(1, maximumLength - extension.length());

                fileName = fileName.substring(0, baseLength) + extension;
            } else {
                fileName = fileName.substring(0, maximumLength);
            }
        }

        return fileName;
    }

    /**
     * Replaces any existing extension with the one detected from the bytes, or appends it when
     * there is none: "notes" with JPEG bytes becomes "notes.jpg". Unknown bytes leave the name
     * unchanged.
     */
    private static String useActualImageExtension(String fileName, byte[] bytes) {
        String actualExtension = detectImageExtension(bytes);

        if (actualExtension.isEmpty()) {
            return fileName;
        }

        int extensionIndex = fileName.lastIndexOf('.');
        String baseName = extensionIndex > 0 ? fileName.substring(0, extensionIndex) : fileName;

        return baseName + "." + actualExtension;
    }

    private static String detectImageExtension(byte[] bytes) {
        if (ImageUtils.isPng(bytes)) {
            return "png";
        }

        if (ImageUtils.isJpeg(bytes)) {
            return "jpg";
        }

        return "";
    }

    /**
     * Setting a new status restarts the full display timer and replaces any message already
     * showing.
     */
    private void showDownloadStatus(Component status, int color) {
        downloadStatus = status;
        downloadStatusColor = color;
        downloadStatusTicks = DOWNLOAD_STATUS_DURATION_TICKS;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // While the modal is open, every click is consumed; the superclass still gets it, so the
        // visible confirm and cancel buttons can react.
        if (downloadConfirmationOpen) {
            super.mouseClicked(mouseX, mouseY, button);
            return true;
        }

        // A left click inside the image area reveals a hidden spoiler and requests its full image
        // at once instead of waiting for the next tick.
        if (button == 0 && imageArea().contains(mouseX, mouseY)) {
            ClientChatImage image = currentImage();

            if (image != null && image.hiddenSpoiler()) {
                image.reveal();
                requestFullIfNeeded(image);
                refreshWidgets();
                return true;
            }
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape closes only the popup, not the screen; every other key is consumed while the
        // popup is open, so the arrow keys cannot change the image behind it.
        if (downloadConfirmationOpen) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                closeDownloadConfirmation();
                return true;
            }

            super.keyPressed(keyCode, scanCode, modifiers);
            return true;
        }

        if (keyCode == GLFW.GLFW_KEY_LEFT) {
            previousImage();
            return true;
        }

        if (keyCode == GLFW.GLFW_KEY_RIGHT) {
            nextImage();
            return true;
        }

        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Returns to the screen that opened the viewer; a null parent leaves no screen open.
     */
    @Override
    public void onClose() {
        Minecraft.getInstance().setScreen(parent);
    }

    /**
     * Releases the texture whenever the screen is replaced, so the viewer does not keep it
     * registered after it closes.
     */
    @Override
    public void removed() {
        closeTexture();
    }

    /**
     * Can be called with nothing loaded; it then only resets the fields. Clearing loadedImageId
     * forces updateTexture to decode again next time.
     */
    private void closeTexture() {
        if (textureLocation != null) {
            Minecraft.getInstance().getTextureManager().release(textureLocation);
        }

        textureLocation = null;
        loadedImageId = null;
        loadedFull = false;
        textureWidth = 0;
        textureHeight = 0;
    }

    /**
     * Clamping here writes the smaller index back into selectedIndex, so later calls in the same
     * frame agree on the current image.
     */
    @Nullable
    private ClientChatImage currentImage() {
        List<ClientChatImage> images = ClientChatImageStore.imagesForMessage(messageId);

        if (images.isEmpty()) {
            return null;
        }

        if (selectedIndex >= images.size()) {
            selectedIndex = images.size() - 1;
        }

        return images.get(selectedIndex);
    }

    /**
     * With no current image the modal is forced closed before layout, so confirm and cancel cannot
     * stay visible over the empty placeholder.
     */
    private void refreshWidgets() {
        List<ClientChatImage> images = ClientChatImageStore.imagesForMessage(messageId);
        ClientChatImage image = currentImage();

        if (image == null) {
            downloadConfirmationOpen = false;
        }

        layoutWidgets(image, images.size());
        updateWidgetState(image, images.size());
    }

    /**
     * Repeats the positions from init and places the download button after the current title,
     * whose width changes with the image and the window size.
     */
    private void layoutWidgets(@Nullable ClientChatImage image, int imageCount) {
        ImageArea area = imageArea();
        int sideButtonsY = area.y() + area.height() / 2 - SIDE_BUTTON_SIZE / 2;

        if (previousButton != null) {
            previousButton.setX(SCREEN_PADDING);
            previousButton.setY(sideButtonsY);
        }

        if (nextButton != null) {
            nextButton.setX(width - SCREEN_PADDING - SIDE_BUTTON_SIZE);
            nextButton.setY(sideButtonsY);
        }

        int titleY = area.y() - TITLE_HEIGHT;
        int buttonY = titleY - 1 + (font.lineHeight - CLOSE_BUTTON_SIZE) / 2;

        if (closeButton != null) {
            closeButton.setX(width - SCREEN_PADDING - CLOSE_BUTTON_SIZE);
            closeButton.setY(buttonY);
        }

        // Repeats the title width math from renderTitle so the button lands just after the drawn
        // text.
        if (downloadButton != null && image != null) {
            String imageName = image.hiddenSpoiler()
                    ? Component.translatable("gui.chatreworked.spoiler").getString()
                    : image.fileName();

            String title = (selectedIndex + 1) + "/" + imageCount + "  " + imageName;

            int maxGroupWidth = width - SCREEN_PADDING * 2 - CLOSE_BUTTON_SIZE - 8;
            int maxTitleWidth = Math.max(0, maxGroupWidth - DOWNLOAD_BUTTON_GAP - DOWNLOAD_BUTTON_SIZE);
            int titleWidth = font.width(shortenMiddle(title, maxTitleWidth));
            int groupWidth = titleWidth + DOWNLOAD_BUTTON_GAP + DOWNLOAD_BUTTON_SIZE;
            int groupX = (width - groupWidth) / 2;

            downloadButton.setX(groupX + titleWidth + DOWNLOAD_BUTTON_GAP);
            downloadButton.setY(buttonY);
        }

        // Centers the confirm and cancel pair, 92 + 8 + 92 = 192 pixels wide, with its bottom edge
        // 12 pixels above the popup's bottom.
        int popupY = (height - CONFIRMATION_HEIGHT) / 2;
        int buttonsWidth = CONFIRMATION_BUTTON_WIDTH * 2 + CONFIRMATION_BUTTON_GAP;
        int buttonsX = width / 2 - buttonsWidth / 2;
        int buttonsY = popupY + CONFIRMATION_HEIGHT - CONFIRMATION_BUTTON_HEIGHT - 12;

        if (confirmDownloadButton != null) {
            confirmDownloadButton.setX(buttonsX);
            confirmDownloadButton.setY(buttonsY);
        }

        if (cancelDownloadButton != null) {
            cancelDownloadButton.setX(buttonsX + CONFIRMATION_BUTTON_WIDTH + CONFIRMATION_BUTTON_GAP);
            cancelDownloadButton.setY(buttonsY);
        }
    }

    /**
     * The modal overlay is drawn after super.render has already drawn these buttons, so they are
     * drawn again on top to stay visible.
     */
    private void renderModalWidgets(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (confirmDownloadButton != null) {
            confirmDownloadButton.render(graphics, mouseX, mouseY, partialTick);
        }

        if (cancelDownloadButton != null) {
            cancelDownloadButton.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    /**
     * With a single image the side buttons stay visible but inactive. Confirm is enabled only once
     * the full bytes exist. The spoiler check runs only after hasImage is true, so image is not
     * null there.
     */
    private void updateWidgetState(@Nullable ClientChatImage image, int imageCount) {
        boolean hasImage = image != null;
        boolean modalOpen = downloadConfirmationOpen;

        if (previousButton != null) {
            previousButton.visible = hasImage && !modalOpen;
            previousButton.active = imageCount > 1;
        }

        if (nextButton != null) {
            nextButton.visible = hasImage && !modalOpen;
            nextButton.active = imageCount > 1;
        }

        if (closeButton != null) {
            closeButton.visible = !modalOpen;
        }

        if (downloadButton != null) {
            downloadButton.visible = hasImage && !image.hiddenSpoiler() && !modalOpen;
            downloadButton.active = downloadButton.visible;
        }

        if (confirmDownloadButton != null) {
            confirmDownloadButton.visible = modalOpen;
            confirmDownloadButton.active = modalOpen && hasImage && image.hasFull() && image.fullBytes() != null;
        }

        if (cancelDownloadButton != null) {
            cancelDownloadButton.visible = modalOpen;
            cancelDownloadButton.active = modalOpen;
        }
    }

    /**
     * Leaves 50 pixels on each side (8 * 2 + 34) for the side buttons and starts 42 pixels down
     * (18 + 16 + 8) below the title row. On a 427-pixel-wide screen the area is 327 pixels wide.
     */
    private ImageArea imageArea() {
        int x = IMAGE_PADDING * 2 + 34;
        int y = SCREEN_PADDING + TITLE_HEIGHT + IMAGE_PADDING;
        int areaWidth = width - x * 2;
        int areaHeight = height - y - SCREEN_PADDING;

        return new ImageArea(x, y, areaWidth, areaHeight);
    }

    private record ImageArea(int x, int y, int width, int height) {

        private int right() {
            return x + width;
        }

        private int bottom() {
            return y + height;
        }

        /**
         * Half-open bounds: the right and bottom edges themselves count as outside.
         */
        private boolean contains(double mouseX, double mouseY) {
            return mouseX >= x
                    && mouseX < right()
                    && mouseY >= y
                    && mouseY < bottom();
        }
    }

    /**
     * Keeps the start and the end of the text around "...", splitting the remaining width evenly,
     * with any odd pixel going to the end part. If even the ellipsis does not fit, it returns an
     * empty string.
     */
    private String shortenMiddle(String text, int maxWidth) {
        if (font.width(text) <= maxWidth) {
            return text;
        }

        String ellipsis = "...";
        int ellipsisWidth = font.width(ellipsis);

        if (ellipsisWidth >= maxWidth) {
            return "";
        }

        int remaining = maxWidth - ellipsisWidth;
        int prefixWidth = remaining / 2;
        int suffixWidth = remaining - prefixWidth;
        String prefix = font.plainSubstrByWidth(text, prefixWidth);
        String suffix = font.plainSubstrByWidth(text, suffixWidth, true);

        return prefix + ellipsis + suffix;
    }
}
