/*
 * Holds the server-side chat settings as public fields. The Jankson @Comment text on each field
 * documents it for whoever edits the config file. A nested Images object groups the image limits.
 * After the values are loaded, validate() repairs them in place: it refills nulls, caps the
 * message format length and keeps image counts and sizes in range. The rest of the code can then
 * read the fields directly.
 */
package net.landano.chatreworked.config;

import blue.endless.jankson.Comment;

import net.landano.chatreworked.common.chat.image.ChatImageLimits;

public class CommonConfig {

    @Comment("""

            Default: "§7{name}: {message}"
            Controls how player names and messages are displayed in chat.

            Other players who join your server will be updated on what you set this to.

            Available variables:
            {name} - The player's name
            {message} - The player's message

            You can apply Minecraft text formatting by typing §<formatting character>,
            which makes anything text after it have that formatting.
            A complete list of color/formatting codes can be found here: https://minecraft.fandom.com/wiki/Formatting_codes.

            Styling is not applied to the {message} section - only the name and other characters in the format string are affected.
            When a player is assigned to a team, the team color will override the config's name formatting.

            Examples:
            "§7<§f{name}§7> {message}"
            "§8[§f{name}§8] {message}"
            "{name} §7>> {message}"
            """)
    public String playerMessageFormat = "§7{name}: {message}";

    @Comment("""

            Default: OPERATORS_ONLY
            Which players are allowed to use @everyone in chat.

            Available choices:
            EVERYONE
            OPERATORS_ONLY
            NOBODY
            """)
    public AtEveryonePermission atEveryonePermission = AtEveryonePermission.OPERATORS_ONLY;

    public static enum AtEveryonePermission {
        EVERYONE,
        OPERATORS_ONLY,
        NOBODY
    }

    @Comment("""

            Default: false
            Whether to allow operators on the server to delete messages of other players.
            """)
    public boolean allowOperatorsDeletingOthersMessages = false;

    @Comment("""

            Image configuration values that represent data sizes use KiB.
            1 KiB, or a kibibyte, is equivalent to 1024 bytes, unlike a kilobyte which is only 1000 bytes. (they're basically the same, so you can just use kilobytes as reference)
            """)
    public Images images = new Images();

    public static class Images {

        @Comment("""

                Default: true
                Whether players can send images in chat or not on your server.
                """)
        public boolean allowImages = true;

        @Comment("""

                Default: 10
                Maximum amount of images that can be attached to a message. Values above 32 are capped at 32.
                """)
        public int maxMessageImages = 10;

        @Comment("""

                Default: true
                Whether to delete a player's stored chat images when they leave the server.

                This prevents old images from continuing to count toward the player's server storage limit after they rejoin,
                since their client will no longer have access to those old messages to delete them.

                Enabling this also frees the server memory used to store those images.
                """)
        public boolean deletePlayerImagesOnQuitting = true;

        @Comment("""

                Default: 8192
                Messages with images above this size received by the server will be rejected.
                Set to 0 or less to remove the configurable cap. A 64 MiB protocol safety limit still applies.
                """)
        public int maxImageSizeKiB = 8192;

        @Comment("""

                Default: 25600
                Limits the total server-stored chat image data per player.
                Set to 0 or less to remove cap.
                """)
        public int maxServerStoredPerPlayerImageDataKiB = 25600;

        @Comment("""

                Default: 3072
                Images larger than this target will be progressively compressed and, if necessary, resized until they fit within the target size.

                If an image cannot be reduced enough within the allowed compression and resizing limits, it will be rejected.
                This helps reduce the amount of RAM used for server-side image storage.
                Set to 0 or less to disable full image compression.
                """)
        public int imageCompressionTargetKiB = 3072;

    }

    /**
     * Call this after loading and before any field is read, because a hand-edited file can leave
     * nulls, negatives or oversized values. It returns nothing and changes this object in place.
     */
    public void validate() {
        if (playerMessageFormat == null) {
            playerMessageFormat = "§7{name}: {message}";
        } else if (playerMessageFormat.length() > 256) {
            playerMessageFormat = playerMessageFormat.substring(0, 256);
        }

        if (atEveryonePermission == null) {
            atEveryonePermission = AtEveryonePermission.OPERATORS_ONLY;
        }

        // This must run before the image clamps below, which dereference images without a null
        // check; a missing section gets all the Images defaults.
        if (images == null) {
            images = new Images();
        }
        // Counts are clamped in two steps: negatives go to 0 first, then anything above
        // ChatImageLimits.maxImagesPerMessage is lowered to that limit. For example, -3 becomes 0,
        // and a value over the limit becomes the limit.
        images.maxMessageImages = Math.max(images.maxMessageImages, 0);
        if (images.maxMessageImages > ChatImageLimits.maxImagesPerMessage) {
            images.maxMessageImages = ChatImageLimits.maxImagesPerMessage;
        }
        // Negative sizes become 0, which the field comments treat as no cap or disabled. Any
        // zero-or-less value keeps its meaning while being stored as 0; for example, -5 becomes 0.
        images.maxImageSizeKiB = Math.max(images.maxImageSizeKiB, 0);
        images.maxServerStoredPerPlayerImageDataKiB = Math.max(
                images.maxServerStoredPerPlayerImageDataKiB, 0
        );
        images.imageCompressionTargetKiB = Math.max(images.imageCompressionTargetKiB, 0);

        // After the clamp above this can only match 0. In that case images are switched off even
        // when the file set allowImages to true.
        if (images.maxMessageImages <= 0) {
            images.allowImages = false;
        }
    }
}
