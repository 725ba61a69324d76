package net.landano.chatreworked.client.network;

import net.landano.chatreworked.ChatReworked;
import net.landano.chatreworked.client.chat.ClientChatComposerState;
import net.landano.chatreworked.client.chat.ClientChatDelay;
import net.landano.chatreworked.client.chat.ClientServerChatConfigHolder;
import net.landano.chatreworked.client.chat.ClientUnifiedChatStore;
import net.landano.chatreworked.client.chat.PlayerChatEntry;
import net.landano.chatreworked.client.chat.image.ClientChatImageStore;
import net.landano.chatreworked.client.chat.image.ClientFullImageReceiver;
import net.landano.chatreworked.client.screen.ChatImageUploadErrorScreen;
import net.landano.chatreworked.client.screen.ChatImageViewerScreen;
import net.landano.chatreworked.common.chat.ChatLogFormatter;
import net.landano.chatreworked.common.chat.CustomPlayerChatMessage;
import net.landano.chatreworked.common.network.packets.DeletedMessageUpdateS2CPacket;
import net.landano.chatreworked.common.network.packets.EditedMessageUpdateS2CPacket;
import net.landano.chatreworked.common.network.packets.FullImageChunkS2CPacket;
import net.landano.chatreworked.common.network.packets.FullImageFinishS2CPacket;
import net.landano.chatreworked.common.network.packets.FullImageStartS2CPacket;
import net.landano.chatreworked.common.network.packets.ImageManifestS2CPacket;
import net.landano.chatreworked.common.network.packets.ImagePreviewS2CPacket;
import net.landano.chatreworked.common.network.packets.ImageUploadErrorS2CPacket;
import net.landano.chatreworked.common.network.packets.NewPlayerMessageUpdateS2CPacket;
import net.landano.chatreworked.common.network.packets.OpenImagesS2CPacket;
import net.landano.chatreworked.common.network.packets.QuittingDeletedMessageImagesS2CPacket;
import net.landano.chatreworked.common.network.packets.UpdateClientChatConfigS2C;
import net.minecraft.client.Minecraft;

public final class ClientPacketHandlers {
    private ClientPacketHandlers() {
    }

    public static void handleNewMessageUpdate(NewPlayerMessageUpdateS2CPacket packet) {
        Minecraft.getInstance().execute(() -> {
            CustomPlayerChatMessage message = CustomPlayerChatMessage.deserialize(packet.data());
            // Uses the format from the last config packet; before any config packet arrives, the
            // holder's starting value applies.
            String logMessage = ChatLogFormatter.format(ClientServerChatConfigHolder.playerMessageFormat,
                    message.ownerUsername(), message.content());

            // The log line is written before ClientChatDelay.receive, so logging does not depend
            // on what that call does with the message.
            ChatReworked.LOGGER.info("[CHAT] {}", logMessage);
            ClientChatDelay.receive(message);
        });
    }

    public static void handleDeletedMessageUpdate(DeletedMessageUpdateS2CPacket packet) {
        Minecraft.getInstance().execute(() -> {
            // All three stores are keyed by the same message id, so a deletion clears the chat
            // entry, its preview images and any full-image receiver state together.
            ClientUnifiedChatStore.deletePlayerMessage(packet.messageId());
            ClientChatImageStore.removeMessage(packet.messageId());
            ClientFullImageReceiver.removeMessage(packet.messageId());
        });
    }

    public static void handleEditedMessageUpdate(EditedMessageUpdateS2CPacket packet) {
        // The packet carries the whole new message, which is deserialized and handed to the chat
        // store.
        Minecraft.getInstance().execute(() ->
                ClientUnifiedChatStore.editPlayerMessage(CustomPlayerChatMessage.deserialize(packet.newData())));
    }

    public static void handleImagePreview(ImagePreviewS2CPacket packet) {
        Minecraft.getInstance().execute(() ->
                ClientChatImageStore.putPreview(packet.messageId(), packet.imageId(), packet.index(), packet.fileName(), packet.jpegBytes()));
    }

    public static void handleFullImageStart(FullImageStartS2CPacket packet) {
        // Start, chunk and finish all go through the same execute path, so ClientFullImageReceiver
        // gets them in the order this client handled them.
        Minecraft.getInstance().execute(() -> ClientFullImageReceiver.start(packet));
    }

    public static void handleFullImageChunk(FullImageChunkS2CPacket packet) {
        Minecraft.getInstance().execute(() -> ClientFullImageReceiver.chunk(packet));
    }

    public static void handleFullImageFinish(FullImageFinishS2CPacket packet) {
        Minecraft.getInstance().execute(() -> ClientFullImageReceiver.finish(packet));
    }

    public static void handleOpenImages(OpenImagesS2CPacket packet) {
        Minecraft minecraft = Minecraft.getInstance();
        // The screen showing when the task runs becomes the parent, and the viewer opens at image
        // index 0.
        minecraft.execute(() -> minecraft.setScreen(new ChatImageViewerScreen(minecraft.screen, packet.messageId(), 0)));
    }

    public static void handleImageManifest(ImageManifestS2CPacket packet) {
        // Records the image list for a message, kept separately from the per-image previews.
        Minecraft.getInstance().execute(() -> ClientChatImageStore.putManifest(packet.messageId(), packet.images()));
    }

    public static void handleImageUploadError(ImageUploadErrorS2CPacket packet) {
        Minecraft minecraft = Minecraft.getInstance();
        // The error screen gets the current screen as its parent and shows the server's
        // translation key with its arguments.
        minecraft.execute(() -> minecraft.setScreen(new ChatImageUploadErrorScreen(minecraft.screen, packet.translationKey(), packet.arguments())));
    }

    public static void handleUpdateClientChatConfig(UpdateClientChatConfigS2C packet) {
        Minecraft.getInstance().execute(() -> {
            // Each of the six settings is copied into a static field as it is. A later config
            // packet simply overwrites them.
            ClientChatComposerState.imagesAllowed = packet.imagesAllowed();
            ClientChatComposerState.maxImageAttachments = packet.imageLimit();
            ClientChatComposerState.maxImageSizeKiB = packet.maxImageSizeKiB();
            ClientServerChatConfigHolder.playerMessageFormat = packet.playerMessageFormat();
            ClientServerChatConfigHolder.atEveryonePermission = packet.atEveryonePermission();
            ClientServerChatConfigHolder.allowOperatorsDeletingOthersMessages =
                    packet.allowOperatorsDeletingOthersMessages();
        });
    }

    public static void handleQuittingDeletedMessageImages(QuittingDeletedMessageImagesS2CPacket packet) {
        Minecraft.getInstance().execute(() -> {
            // The id is added to the store's collection, and any matching player entry has its
            // cache cleared so it is rebuilt. If no entry has that id, only the id is recorded.
            ClientUnifiedChatStore.quittingDeletedImages.add(packet.messageId());
            ClientUnifiedChatStore.findPlayerEntry(packet.messageId()).ifPresent(PlayerChatEntry::invalidateCache);
        });
    }
}
