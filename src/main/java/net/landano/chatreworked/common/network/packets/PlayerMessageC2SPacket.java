/*
 * Client-to-server chat submission made of the message text and an optional UUID of a message
 * being replied to. The text is written first, then a presence flag and, only when present, the
 * UUID, and decode reads them back in that order.
 */
package net.landano.chatreworked.common.network.packets;

import java.util.Optional;
import java.util.UUID;

import net.landano.chatreworked.common.network.ModPackets;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record PlayerMessageC2SPacket(
        String content,
        Optional<UUID> replyingTo) implements CustomPacketPayload {

    public static PlayerMessageC2SPacket decode(final FriendlyByteBuf buf) {
        // The 512-character cap matches the one used on write, so a longer content makes writeUtf
        // throw on the sender rather than being cut.
        final String content = buf.readUtf(512);
        final Optional<UUID> replyingTo = buf.readOptional(FriendlyByteBuf::readUUID);

        return new PlayerMessageC2SPacket(content, replyingTo);
    }

    public void encode(final FriendlyByteBuf buf) {
        buf.writeUtf(this.content, 512);
        // An empty Optional writes only the absent flag, so decode rebuilds Optional.empty()
        // without reading a UUID.
        buf.writeOptional(this.replyingTo,
                (b, value) -> b.writeUUID(value));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ModPackets.PLAYER_MESSAGE_SEND_C2S.payloadType();
    }
}
