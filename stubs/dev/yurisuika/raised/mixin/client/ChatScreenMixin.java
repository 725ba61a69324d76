// Stand-in for Raised's own mixin on the chat screen: draws the focused chat moved by the chat layer's offsets.
package dev.yurisuika.raised.mixin.client;

import dev.yurisuika.raised.api.RaisedApi;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ChatScreen.class)
public abstract class ChatScreenMixin {
    private static final String CHAT_RENDER =
            "Lnet/minecraft/client/gui/components/ChatComponent;render(Lnet/minecraft/client/gui/GuiGraphics;IIIZ)V";

    @Inject(method = "render", at = @At(value = "INVOKE", target = CHAT_RENDER))
    private void raised$moveChat(GuiGraphics graphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        graphics.pose().pushPose();
        graphics.pose().translate(RaisedApi.getX("minecraft:chat"), RaisedApi.getY("minecraft:chat"), 0.0F);
    }

    @Inject(method = "render", at = @At(value = "INVOKE", target = CHAT_RENDER, shift = At.Shift.AFTER))
    private void raised$restoreChat(GuiGraphics graphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        graphics.pose().popPose();
    }
}
