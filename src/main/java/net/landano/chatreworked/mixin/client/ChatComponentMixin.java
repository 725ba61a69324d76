/*
 * Replaces how ChatComponent draws, scrolls and hit-tests chat by handing that work to one
 * PixelChatRenderer per component, created when the constructor ends. The render, scroll and
 * style-lookup hooks cancel the vanilla bodies, while the click and focus hooks do so only when
 * they have an answer. Messages added through addMessage are copied into ClientUnifiedChatStore
 * after vanilla has stored them. Clearing empties that store and resets the renderer's scroll.
 * Mixin priority 2000 and the order values set where these hooks run relative to other mixins on
 * the same methods.
 */
package net.landano.chatreworked.mixin.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.landano.chatreworked.client.access.ChatComponentRendererAccess;
import net.landano.chatreworked.client.chat.ClientUnifiedChatStore;
import net.landano.chatreworked.client.compat.chatanimation.ChatAnimationCompat;
import net.landano.chatreworked.client.compat.chatanimation.ChatImpressiveAnimationCompat;
import net.landano.chatreworked.client.render.PixelChatRenderer;
import net.landano.chatreworked.client.screen.ChatFocusedScreen;
import net.minecraft.client.GuiMessageTag;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;
import net.minecraft.network.chat.Style;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ChatComponent.class, priority = 2000)
public abstract class ChatComponentMixin implements ChatComponentRendererAccess {

    /**
     * Set only by the constructor TAIL hook, so it stays null until the vanilla constructor
     * finishes. Every other hook here dereferences it.
     */
    @Unique
    private PixelChatRenderer chatreworked$renderer;

    @Shadow
    @Final
    private Minecraft minecraft;

    /**
     * Lets other code reach this component's renderer by casting the ChatComponent to
     * ChatComponentRendererAccess.
     */
    @Override
    public PixelChatRenderer chatreworked$getRenderer() {
        return chatreworked$renderer;
    }

    @Inject(method = "<init>", at = @At("TAIL"))
    private void chatreworked$init(Minecraft minecraft, CallbackInfo ci) {
        chatreworked$renderer = new PixelChatRenderer((ChatComponent) (Object) this);
    }

    @Inject(method = "render", at = @At("HEAD"), cancellable = true, order = 1100)
    private void chatreworked$render(
            GuiGraphics graphics,
            int currentTick,
            int mouseX,
            int mouseY,
            boolean focused,
            CallbackInfo ci
    ) {
        // While a ChatScreen is open, only calls passing focused=true draw anything. Unfocused
        // calls are cancelled before the renderer runs.
        if (!focused && minecraft.screen instanceof ChatScreen) {
            ci.cancel();
            return;
        }

        // After drawing, buffered draws are flushed and the shader color is reset to opaque white,
        // so any tint left by the renderer does not carry into later drawing. Cancelling then
        // stops the vanilla chat body from drawing a second time.
        chatreworked$renderer.render(graphics, currentTick, mouseX, mouseY, focused);
        graphics.flush();
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        ci.cancel();
    }

    @Inject(
            method = "addMessage(Lnet/minecraft/network/chat/Component;"
                    + "Lnet/minecraft/network/chat/MessageSignature;"
                    + "Lnet/minecraft/client/GuiMessageTag;)V",
            at = @At("TAIL"),
            order = 2000
    )
    private void chatreworked$addSystemMessage(
            Component component,
            @Nullable MessageSignature messageSignature,
            @Nullable GuiMessageTag guiMessageTag,
            CallbackInfo ci
    ) {
        // Records the message with the current GUI tick, then asks the ChatImpressiveAnimation
        // compat layer to cancel its native animation on this component.
        ClientUnifiedChatStore.addSystemMessage(component, guiMessageTag, minecraft.gui.getGuiTicks());
        ChatImpressiveAnimationCompat.cancelNativeMessageAnimation((ChatComponent) (Object) this);
    }

    @Inject(method = "clearMessages", at = @At("TAIL"))
    private void chatreworked$clearMessages(boolean clearHistory, CallbackInfo ci) {
        // clearHistory is not consulted, so the store is emptied and the scroll reset whichever
        // value is passed.
        ClientUnifiedChatStore.clear();
        chatreworked$renderer.resetScroll();
    }

    @Inject(method = "resetChatScroll", at = @At("HEAD"))
    private void chatreworked$resetScroll(CallbackInfo ci) {
        chatreworked$renderer.resetScroll();
    }

    @Inject(method = "rescaleChat", at = @At("TAIL"))
    private void chatreworked$rescaleChat(CallbackInfo ci) {
        // Runs after vanilla has rescaled, resetting the renderer's scroll position.
        chatreworked$renderer.resetScroll();
    }

    @Inject(method = "scrollChat", at = @At("HEAD"), cancellable = true)
    private void chatreworked$scrollChat(int lines, CallbackInfo ci) {
        // The line count goes straight to the renderer and the vanilla scroll logic is skipped.
        chatreworked$renderer.scrollLines(lines);
        ci.cancel();
    }

    @Inject(method = "getMessageTagAt", at = @At("HEAD"), cancellable = true, order = 2000)
    private void chatreworked$getMessageTagAt(
            double mouseX,
            double mouseY,
            CallbackInfoReturnable<GuiMessageTag> cir
    ) {
        // Vanilla lookup never runs. The result is null while
        // ChatAnimationCompat.removeMessageIndicator() is true, and otherwise it is the renderer's
        // tag under the mouse.
        cir.setReturnValue(ChatAnimationCompat.removeMessageIndicator()
                ? null
                : chatreworked$renderer.messageTagAt(mouseX, mouseY));
    }

    @Inject(method = "handleChatQueueClicked", at = @At("HEAD"), cancellable = true)
    private void chatreworked$handleCustomClick(
            double mouseX,
            double mouseY,
            CallbackInfoReturnable<Boolean> cir
    ) {
        // Only a click the renderer consumes returns true and skips vanilla; otherwise vanilla's
        // chat-queue click handling runs as usual.
        if (chatreworked$renderer.clickCurrentMouse()) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "getClickedComponentStyleAt", at = @At("HEAD"), cancellable = true)
    private void chatreworked$getClickedComponentStyleAt(
            double mouseX,
            double mouseY,
            CallbackInfoReturnable<Style> cir
    ) {
        // The renderer's style is returned even when it is null, so the vanilla style search is
        // always skipped.
        Style style = chatreworked$renderer.styleAt(mouseX, mouseY);
        cir.setReturnValue(style);
    }

    @Inject(method = "isChatFocused", at = @At("HEAD"), cancellable = true)
    private void chatreworked$setChatFocused(CallbackInfoReturnable<Boolean> cir) {
        // Reports focus while either screen is open; other screens fall through to the vanilla
        // check.
        if (minecraft.screen instanceof ChatScreen
                || minecraft.screen instanceof ChatFocusedScreen) {
            cir.setReturnValue(true);
        }
    }
}
