// Stand-in for Quark adding its emote toggle button when the chat screen initialises (only with quark loaded).
package org.violetmoon.quark.mixin.client;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.violetmoon.quark.content.tweaks.module.EmotesModule;

@Mixin(ChatScreen.class)
public abstract class ChatScreenMixin extends Screen {
    protected ChatScreenMixin(Component title) {
        super(title);
    }

    @Inject(method = "init", at = @At("HEAD"))
    private void quark$addEmoteButton(CallbackInfo ci) {
        if (!ModList.get().isLoaded("quark")) {
            return;
        }
        // Pressing this button does nothing in this stub, unlike Quark, where it shows or hides
        // the emote buttons.
        EmotesModule.Client.emoteToggleButton = this.addRenderableWidget(
                Button.builder(Component.literal("Emotes"), button -> { })
                        .bounds(this.width - 76, this.height - 40, 75, 20)
                        .build());
    }
}
