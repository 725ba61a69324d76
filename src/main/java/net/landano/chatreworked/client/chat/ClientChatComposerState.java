/*
 * Holds the chat composer's reply target, edit target and pending image attachments in static
 * fields shared by the whole client. Reply and edit exclude each other: starting one clears the
 * other, and starting an edit also drops pending attachments and loads the message text into the
 * input box. Most mutators end with tryRebuildImageChips so an open screen that implements
 * AttachmentChipWidgetsAccess redraws its attachment chips. removeImageAt, clearImageAttachments
 * and toggleImageSpoiler do not rebuild on their own.
 */
package net.landano.chatreworked.client.chat;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.landano.chatreworked.client.access.AttachmentChipWidgetsAccess;
import net.landano.chatreworked.client.chat.image.ClientImageAttachment;
import net.landano.chatreworked.common.chat.CustomPlayerChatMessage;
import net.landano.chatreworked.mixin.client.ChatScreenAccessor;
import net.minecraft.client.Minecraft;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side ChatReworked composer state: reply/edit context and pending image attachments.
 */
public final class ClientChatComposerState {
    @Nullable private static UUID replyingTo;
    @Nullable private static UUID editing;

    /**
     * Public and mutable so other code can replace the limits; canAttachImage reads
     * maxImageAttachments on every call.
     */
    public static int maxImageAttachments = 10;
    public static int maxImageSizeKiB = 8192;

    /**
     * Kept private so outside code only sees copies through imageAttachments().
     */
    private static final List<ClientImageAttachment> imageAttachments = new ArrayList<>();

    public static boolean imagesAllowed = true;

    public static Optional<UUID> replyingTo() {
        return Optional.ofNullable(replyingTo);
    }

    public static Optional<UUID> editing() {
        return Optional.ofNullable(editing);
    }

    public static List<ClientImageAttachment> imageAttachments() {
        // Returns an immutable copy, so the caller's list does not change when the composer state
        // does.
        return List.copyOf(imageAttachments);
    }

    public static int imageAttachmentCount() {
        return imageAttachments.size();
    }

    public static boolean canAttachImage() {
        // Strict less-than: with a limit of 10, a call at 9 attachments allows one more and a call
        // at 10 refuses.
        return imageAttachments.size() < maxImageAttachments;
    }

    public static boolean isReplying() {
        return replyingTo != null;
    }

    public static boolean isEditing() {
        return editing != null;
    }

    public static void beginReply(CustomPlayerChatMessage message) {
        replyingTo = message.id();
        editing = null;
        tryRebuildImageChips();
    }

    public static void beginEdit(CustomPlayerChatMessage message) {
        editing = message.id();
        replyingTo = null;
        // The cast requires the current screen to implement ChatScreenAccessor; any other screen
        // throws ClassCastException and a null screen throws NullPointerException.
        clearImageAttachments();
        ((ChatScreenAccessor) Minecraft.getInstance().screen).getInput().setValue(message.content());
        tryRebuildImageChips();
    }

    public static boolean addImageAttachment(Path path) {
        if (!canAttachImage()) {
            return false;
        }

        imageAttachments.add(new ClientImageAttachment(path, false));
        tryRebuildImageChips();
        return true;
    }

    public static void removeImage(Path path) {
        // Removes every attachment whose path is equal, so duplicate paths go together.
        imageAttachments.removeIf(attachment -> attachment.path().equals(path));
        tryRebuildImageChips();
    }

    public static void removeImageAt(int index) {
        // Out-of-range indexes are ignored instead of throwing.
        if (index < 0 || index >= imageAttachments.size()) {
            return;
        }
        imageAttachments.remove(index);
    }

    public static void clearImageAttachments() {
        imageAttachments.clear();
    }

    public static void toggleImageSpoiler(int index) {
        if (index < 0 || index >= imageAttachments.size()) {
            return;
        }

        ClientImageAttachment attachment = imageAttachments.get(index);
        // Replaces the stored attachment with a copy whose spoiler flag is flipped.
        imageAttachments.set(index, attachment.withSpoiler(!attachment.spoiler()));
    }

    public static boolean isImageSpoiler(int index) {
        // Out-of-range indexes report false instead of throwing.
        return index >= 0 && index < imageAttachments.size() && imageAttachments.get(index).spoiler();
    }

    public static void cancelReply() {
        replyingTo = null;
        tryRebuildImageChips();
    }

    public static void cancelEdit() {
        editing = null;
        tryRebuildImageChips();
    }

    public static void clear() {
        replyingTo = null;
        editing = null;
        imageAttachments.clear();
        tryRebuildImageChips();
    }

    private static void tryRebuildImageChips() {
        // The pattern match also fails on a null screen, so nothing is rebuilt when no screen is
        // open.
        if (Minecraft.getInstance().screen instanceof AttachmentChipWidgetsAccess attachmentChipWidgetsAccess) {
            attachmentChipWidgetsAccess.chatreworked$rebuildChipWidgets();
        }
    }
}
