/*
 * Defines the chatreworked custom payload types as static constants, each built by passing
 * ModNetworking.defineC2S or defineS2C a namespaced id, the payload class, its encode method and
 * its decode method. The field initializers run in the order written when the class is first
 * initialized. That happens through init() or when a payload's type() first reads its constant.
 * Payload records reach back here for their Type, so each payload class and its constant refer to
 * each other.
 */
package net.landano.chatreworked.common.network;

import net.landano.chatreworked.common.network.packets.DeleteMessageC2SPacket;
import net.landano.chatreworked.common.network.packets.DeletedMessageUpdateS2CPacket;
import net.landano.chatreworked.common.network.packets.EditMessageC2SPacket;
import net.landano.chatreworked.common.network.packets.EditedMessageUpdateS2CPacket;
import net.landano.chatreworked.common.network.packets.FullImageChunkS2CPacket;
import net.landano.chatreworked.common.network.packets.FullImageFinishS2CPacket;
import net.landano.chatreworked.common.network.packets.FullImageRequestC2SPacket;
import net.landano.chatreworked.common.network.packets.FullImageStartS2CPacket;
import net.landano.chatreworked.common.network.packets.ImageManifestS2CPacket;
import net.landano.chatreworked.common.network.packets.ImageMessageFinishC2SPacket;
import net.landano.chatreworked.common.network.packets.ImageMessageStartC2SPacket;
import net.landano.chatreworked.common.network.packets.ImagePreviewS2CPacket;
import net.landano.chatreworked.common.network.packets.ImageUploadChunkC2SPacket;
import net.landano.chatreworked.common.network.packets.ImageUploadErrorS2CPacket;
import net.landano.chatreworked.common.network.packets.ImageUploadFinishC2SPacket;
import net.landano.chatreworked.common.network.packets.ImageUploadStartC2SPacket;
import net.landano.chatreworked.common.network.packets.NewPlayerMessageUpdateS2CPacket;
import net.landano.chatreworked.common.network.packets.OpenImagesS2CPacket;
import net.landano.chatreworked.common.network.packets.PlayerMessageC2SPacket;
import net.landano.chatreworked.common.network.packets.QuittingDeletedMessageImagesS2CPacket;
import net.landano.chatreworked.common.network.packets.UpdateClientChatConfigS2C;
import net.minecraft.resources.ResourceLocation;

/**
 * Used only through its static members: the class is final and holds no instance state.
 */
public final class ModPackets {

    /**
     * Encoders are passed as unbound references to instance methods, so the callback receives the
     * payload and then the buffer. Decoders are static factories that take the buffer and return a
     * new payload. All the constants below follow this shape.
     */
    public static final PacketType<PlayerMessageC2SPacket> PLAYER_MESSAGE_SEND_C2S = ModNetworking.defineC2S(
            ResourceLocation.fromNamespaceAndPath("chatreworked", "player_message_send_c2s"),
            PlayerMessageC2SPacket.class,
            PlayerMessageC2SPacket::encode,
            PlayerMessageC2SPacket::decode
    );

    /**
     * Takes the same four arguments as the defineC2S entries but goes to defineS2C. The id path
     * repeats the field name in lower case, and no two ids in this class share a path, so a new
     * entry must choose a path not already used here.
     */
    public static final PacketType<NewPlayerMessageUpdateS2CPacket> NEW_PLAYER_MESSAGE_UPDATE_S2C = ModNetworking.defineS2C(
            ResourceLocation.fromNamespaceAndPath("chatreworked", "new_player_message_update_s2c"),
            NewPlayerMessageUpdateS2CPacket.class,
            NewPlayerMessageUpdateS2CPacket::encode,
            NewPlayerMessageUpdateS2CPacket::decode
    );

    /**
     * The encode and decode references must come from the class named in the second argument;
     * otherwise the buffer would be read with a layout that differs from the one written.
     */
    public static final PacketType<DeleteMessageC2SPacket> DELETE_MESSAGE_C2S = ModNetworking.defineC2S(
            ResourceLocation.fromNamespaceAndPath("chatreworked", "delete_message_c2s"),
            DeleteMessageC2SPacket.class,
            DeleteMessageC2SPacket::encode,
            DeleteMessageC2SPacket::decode
    );

    /**
     * Each constant keeps the value defineS2C or defineC2S returns. The payload records call
     * payloadType() on it to answer CustomPacketPayload.type().
     */
    public static final PacketType<DeletedMessageUpdateS2CPacket> DELETED_MESSAGE_UPDATE_S2C = ModNetworking.defineS2C(
            ResourceLocation.fromNamespaceAndPath("chatreworked", "deleted_message_update_s2c"),
            DeletedMessageUpdateS2CPacket.class,
            DeletedMessageUpdateS2CPacket::encode,
            DeletedMessageUpdateS2CPacket::decode
    );

    /**
     * Its payload writes the message UUID and then a string capped at 512. Decode reads them back
     * in the same order with the same cap.
     */
    public static final PacketType<EditMessageC2SPacket> EDIT_MESSAGE_C2S = ModNetworking.defineC2S(
            ResourceLocation.fromNamespaceAndPath("chatreworked", "edit_message_c2s"),
            EditMessageC2SPacket.class,
            EditMessageC2SPacket::encode,
            EditMessageC2SPacket::decode
    );

    /**
     * This is a separate type from EDIT_MESSAGE_C2S, with its own id and codec pair, though both
     * are named for edits.
     */
    public static final PacketType<EditedMessageUpdateS2CPacket> EDITED_MESSAGE_UPDATE_S2C = ModNetworking.defineS2C(
            ResourceLocation.fromNamespaceAndPath("chatreworked", "edited_message_update_s2c"),
            EditedMessageUpdateS2CPacket.class,
            EditedMessageUpdateS2CPacket::encode,
            EditedMessageUpdateS2CPacket::decode
    );

    /**
     * The image entries from here through FULL_IMAGE_REQUEST_C2S go through defineC2S.
     */
    public static final PacketType<ImageMessageStartC2SPacket> IMAGE_MESSAGE_START_C2S = ModNetworking.defineC2S(
            ResourceLocation.fromNamespaceAndPath("chatreworked", "image_message_start_c2s"),
            ImageMessageStartC2SPacket.class,
            ImageMessageStartC2SPacket::encode,
            ImageMessageStartC2SPacket::decode
    );

    public static final PacketType<ImageUploadStartC2SPacket> IMAGE_UPLOAD_START_C2S = ModNetworking.defineC2S(
            ResourceLocation.fromNamespaceAndPath("chatreworked", "image_upload_start_c2s"),
            ImageUploadStartC2SPacket.class,
            ImageUploadStartC2SPacket::encode,
            ImageUploadStartC2SPacket::decode
    );

    /**
     * Only one chunk type is defined, so every chunk travels under the same id and differs only in
     * the content its encoder writes.
     */
    public static final PacketType<ImageUploadChunkC2SPacket> IMAGE_UPLOAD_CHUNK_C2S = ModNetworking.defineC2S(
            ResourceLocation.fromNamespaceAndPath("chatreworked", "image_upload_chunk_c2s"),
            ImageUploadChunkC2SPacket.class,
            ImageUploadChunkC2SPacket::encode,
            ImageUploadChunkC2SPacket::decode
    );

    public static final PacketType<ImageUploadFinishC2SPacket> IMAGE_UPLOAD_FINISH_C2S = ModNetworking.defineC2S(
            ResourceLocation.fromNamespaceAndPath("chatreworked", "image_upload_finish_c2s"),
            ImageUploadFinishC2SPacket.class,
            ImageUploadFinishC2SPacket::encode,
            ImageUploadFinishC2SPacket::decode
    );

    /**
     * This payload carries a single UUID, so its encoded form is the sixteen bytes that writeUUID
     * emits.
     */
    public static final PacketType<ImageMessageFinishC2SPacket> IMAGE_MESSAGE_FINISH_C2S = ModNetworking.defineC2S(
            ResourceLocation.fromNamespaceAndPath("chatreworked", "image_message_finish_c2s"),
            ImageMessageFinishC2SPacket.class,
            ImageMessageFinishC2SPacket::encode,
            ImageMessageFinishC2SPacket::decode
    );

    public static final PacketType<FullImageRequestC2SPacket> FULL_IMAGE_REQUEST_C2S = ModNetworking.defineC2S(
            ResourceLocation.fromNamespaceAndPath("chatreworked", "full_image_request_c2s"),
            FullImageRequestC2SPacket.class,
            FullImageRequestC2SPacket::encode,
            FullImageRequestC2SPacket::decode
    );

    /**
     * From here to the end, every constant goes through defineS2C.
     */
    public static final PacketType<ImageUploadErrorS2CPacket> IMAGE_UPLOAD_ERROR_S2C = ModNetworking.defineS2C(
            ResourceLocation.fromNamespaceAndPath("chatreworked", "image_upload_error_s2c"),
            ImageUploadErrorS2CPacket.class,
            ImageUploadErrorS2CPacket::encode,
            ImageUploadErrorS2CPacket::decode
    );

    public static final PacketType<ImagePreviewS2CPacket> IMAGE_PREVIEW_S2C = ModNetworking.defineS2C(
            ResourceLocation.fromNamespaceAndPath("chatreworked", "image_preview_s2c"),
            ImagePreviewS2CPacket.class,
            ImagePreviewS2CPacket::encode,
            ImagePreviewS2CPacket::decode
    );

    /**
     * Start, chunk and finish are three distinct types with their own ids, so each needs its own
     * constant and codec pair.
     */
    public static final PacketType<FullImageStartS2CPacket> FULL_IMAGE_START_S2C = ModNetworking.defineS2C(
            ResourceLocation.fromNamespaceAndPath("chatreworked", "full_image_start_s2c"),
            FullImageStartS2CPacket.class,
            FullImageStartS2CPacket::encode,
            FullImageStartS2CPacket::decode
    );

    public static final PacketType<FullImageChunkS2CPacket> FULL_IMAGE_CHUNK_S2C = ModNetworking.defineS2C(
            ResourceLocation.fromNamespaceAndPath("chatreworked", "full_image_chunk_s2c"),
            FullImageChunkS2CPacket.class,
            FullImageChunkS2CPacket::encode,
            FullImageChunkS2CPacket::decode
    );

    public static final PacketType<FullImageFinishS2CPacket> FULL_IMAGE_FINISH_S2C = ModNetworking.defineS2C(
            ResourceLocation.fromNamespaceAndPath("chatreworked", "full_image_finish_s2c"),
            FullImageFinishS2CPacket.class,
            FullImageFinishS2CPacket::encode,
            FullImageFinishS2CPacket::decode
    );

    public static final PacketType<OpenImagesS2CPacket> OPEN_IMAGES_S2C = ModNetworking.defineS2C(
            ResourceLocation.fromNamespaceAndPath("chatreworked", "open_images_s2c"),
            OpenImagesS2CPacket.class,
            OpenImagesS2CPacket::encode,
            OpenImagesS2CPacket::decode
    );

    public static final PacketType<ImageManifestS2CPacket> IMAGE_MANIFEST_S2C = ModNetworking.defineS2C(
            ResourceLocation.fromNamespaceAndPath("chatreworked", "image_manifest_s2c"),
            ImageManifestS2CPacket.class,
            ImageManifestS2CPacket::encode,
            ImageManifestS2CPacket::decode
    );

    /**
     * Its payload class lacks the Packet suffix the others carry; the constant refers to it by
     * that name.
     */
    public static final PacketType<UpdateClientChatConfigS2C> UPDATE_CLIENT_CHAT_CONFIG_S2C = ModNetworking.defineS2C(
            ResourceLocation.fromNamespaceAndPath("chatreworked", "update_client_chat_config_s2c"),
            UpdateClientChatConfigS2C.class,
            UpdateClientChatConfigS2C::encode,
            UpdateClientChatConfigS2C::decode
    );

    /**
     * The declaration is wrapped only because the type name is long; the arguments keep the same
     * order as above.
     */
    public static final PacketType<QuittingDeletedMessageImagesS2CPacket> QUITTING_DELETED_MESSAGE_IMAGES_S2C =
            ModNetworking.defineS2C(
                    ResourceLocation.fromNamespaceAndPath("chatreworked", "quitting_deleted_message_images_s2c"),
                    QuittingDeletedMessageImagesS2CPacket.class,
                    QuittingDeletedMessageImagesS2CPacket::encode,
                    QuittingDeletedMessageImagesS2CPacket::decode
            );

    /**
     * The method has no body, but calling it triggers Java class initialization, which runs every
     * field initializer above. Invoking it early defines all the types at a chosen point, rather
     * than when a payload's type() first touches this class.
     */
    public static void init() {
    }
}
