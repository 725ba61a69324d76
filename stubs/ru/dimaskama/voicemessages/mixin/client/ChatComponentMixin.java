// Stand-in for Voice Messages' own ChatComponent mixin: keeps the playback players drawn this frame
// (cleared when the chat starts rendering) and lets a click on one of them play or stop it.
package ru.dimaskama.voicemessages.mixin.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ChatComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ru.dimaskama.voicemessages.client.PlaybackPlayer;
import ru.dimaskama.voicemessages.duck.client.ChatComponentDuck;

@Mixin(ChatComponent.class)
public abstract class ChatComponentMixin implements ChatComponentDuck {
    @Unique
    private final List<PlaybackPlayer> voicemessages_visiblePlaybackPlayers = new ArrayList<>();

    @Override
    public List<PlaybackPlayer> voicemessages_getVisiblePlaybackPlayers() {
        return voicemessages_visiblePlaybackPlayers;
    }

    @Inject(method = "render", at = @At("HEAD"))
    private void voicemessages_clearPlayers(GuiGraphics graphics, int tick, int mouseX, int mouseY, boolean focused, CallbackInfo ci) {
        voicemessages_visiblePlaybackPlayers.clear();
    }

    @Inject(method = "handleChatQueueClicked", at = @At("HEAD"), cancellable = true)
    private void voicemessages_clickPlayer(double mouseX, double mouseY, CallbackInfoReturnable<Boolean> cir) {
        for (PlaybackPlayer player : voicemessages_visiblePlaybackPlayers) {
            if (player.mouseClicked(mouseX, mouseY)) {
                cir.setReturnValue(true);
                return;
            }
        }
    }
}
