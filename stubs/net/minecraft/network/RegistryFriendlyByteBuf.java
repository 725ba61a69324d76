// Stand-in for Minecraft 1.21.1's net.minecraft.network.RegistryFriendlyByteBuf: the play-phase buffer
// (no registry access is carried: none of the mod's packets writes registry entries).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
