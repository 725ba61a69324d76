/*
 * Server-to-client snapshot of chat settings: whether images are allowed, two numeric image
 * limits, the player message format string, the @everyone permission level and whether operators
 * may delete others' messages. Decode reads the fields in exactly the order encode writes them, so
 * changing the order on one side alone would misread every later field.
 */
package net.landano.chatreworked.common.network.packets;

import net.landano.chatreworked.common.network.ModPackets;
import net.landano.chatreworked.config.CommonConfig;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record UpdateClientChatConfigS2C(
        boolean imagesAllowed,
        int imageLimit,
        int maxImageSizeKiB,
        String playerMessageFormat,
        CommonConfig.AtEveryonePermission atEveryonePermission,
        boolean allowOperatorsDeletingOthersMessages) implements CustomPacketPayload {

    /**
     * Used by both writeUtf and readUtf, so a format longer than 256 characters throws on encode
     * instead of being truncated.
     */
    private static final int maxPlayerMessageFormatLength = 256;

    public static UpdateClientChatConfigS2C decode(final FriendlyByteBuf buf) {
        return new UpdateClientChatConfigS2C(
                buf.readBoolean(),
                buf.readInt(),
                buf.readInt(),
                buf.readUtf(maxPlayerMessageFormatLength),
                buf.readEnum(CommonConfig.AtEveryonePermission.class),
                buf.readBoolean()
        );
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(this.imagesAllowed);
        buf.writeInt(this.imageLimit);
        buf.writeInt(this.maxImageSizeKiB);
        buf.writeUtf(this.playerMessageFormat, maxPlayerMessageFormatLength);
        buf.writeEnum(this.atEveryonePermission);
        buf.writeBoolean(this.allowOperatorsDeletingOthersMessages);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ModPackets.UPDATE_CLIENT_CHAT_CONFIG_S2C.payloadType();
    }
}
