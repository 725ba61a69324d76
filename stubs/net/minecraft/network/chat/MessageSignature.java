// Stand-in for Minecraft 1.21.1's net.minecraft.network.chat.MessageSignature: a chat message's signature bytes.
package net.minecraft.network.chat;

public record MessageSignature(byte[] bytes) {
}
