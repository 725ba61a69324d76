package net.landano.chatreworked.common.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * A registered packet type plus its codec.
 *
 * <p>This is a Java record that groups all information needed for registration:
 * <ul>
 *   <li>id: resource location used by the network register</li>
 *   <li>payloadType: vanilla payload type used by {@code CustomPacketPayload.type()}</li>
 *   <li>packetClass: Java class used by the mod network layer</li>
 *   <li>direction: whether the packet goes to the server or to clients</li>
 *   <li>codec: stream codec used to encode and decode the packet buffer</li>
 * </ul>
 */
public record PacketType<T extends CustomPacketPayload>(
        ResourceLocation id,
        CustomPacketPayload.Type<T> payloadType,
        Class<T> packetClass,
        PacketDirection direction,
        StreamCodec<RegistryFriendlyByteBuf, T> codec
) {

}
