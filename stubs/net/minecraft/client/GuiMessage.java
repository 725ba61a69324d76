// Stand-in for Minecraft 1.21.1's net.minecraft.client.GuiMessage: one chat message as the ChatComponent keeps it.
package net.minecraft.client;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;

import org.jetbrains.annotations.Nullable;

public record GuiMessage(int addedTime, Component content, @Nullable MessageSignature signature, @Nullable GuiMessageTag tag) {
}
