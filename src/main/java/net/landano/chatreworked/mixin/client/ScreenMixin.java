/*
 * Intercepts files dropped onto a screen and, for the chat screen when no composer edit is in
 * progress, hands them to the chat image drop handler in place of the screen's own handling.
 */
package net.landano.chatreworked.mixin.client;

import java.nio.file.Path;
import java.util.List;

import net.landano.chatreworked.client.chat.ClientChatComposerState;
import net.landano.chatreworked.client.chat.image.ChatImageDropHandler;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Screen.class)
public class ScreenMixin {
    @Inject(method = "onFilesDrop", at = @At("HEAD"), cancellable = true)
    private void chatreworked$dropImages(List<Path> paths, CallbackInfo ci) {
        final var self = (Screen) (Object) this;
        if (!(self instanceof ChatScreen)) {
            return;
        }

        if (ClientChatComposerState.isEditing()) {
            return;
        }

        ChatImageDropHandler.handle(self, paths);
        // Cancelling stops Screen's own onFilesDrop from also processing the files; other screens
        // and the editing case fall through uncancelled.
        ci.cancel();
    }
}
