// Stand-in for Chat Impressive Animation's own ChatComponent mixin: the messageTimestamps list (newest
// first, one per added message, at most 100) that its slide-in animation of new chat lines is timed by.
package com.wulian.chatimpressiveanimation.mixin;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.GuiMessageTag;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;
import net.neoforged.fml.ModList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ChatComponent.class)
public abstract class ChatComponentMixin {
    @Unique
    private final List<Long> messageTimestamps = new ArrayList<>();

    @Inject(method = "addMessage(Lnet/minecraft/network/chat/Component;Lnet/minecraft/network/chat/MessageSignature;"
            + "Lnet/minecraft/client/GuiMessageTag;)V", at = @At("TAIL"))
    private void chatimpressiveanimation$stampMessage(Component message, MessageSignature signature, GuiMessageTag tag, CallbackInfo ci) {
        if (!ModList.get().isLoaded("chatimpressiveanimation")) {
            return;
        }
        messageTimestamps.add(0, System.currentTimeMillis());
        if (messageTimestamps.size() > 100) {
            messageTimestamps.remove(messageTimestamps.size() - 1);
        }
    }
}
