/*
 * Holds the client-side settings as public mutable fields initialised to their defaults, with
 * Jankson @Comment text attached so each explanation accompanies its value when serialised. Emoji
 * options are grouped in a nested Emojis object held by the emojis field. validate repairs the one
 * field that can end up unusable, resetting a null download location to USER_DOWNLOADS.
 */
package net.landano.chatreworked.config;

import blue.endless.jankson.Comment;

public class ClientConfig {

    @Comment("""

            Default: true
            Whether to play a ping sound when you get mentioned in chat.
            """)
    public boolean playMentionedPingSound = true;

    @Comment("""

            Default: true
            Whether to display a hint on how to upload images in the chat screen until you upload one.
            """)
    public boolean showImageUploadTutorialHint = true;

    @Comment("""

            Default: USER_DOWNLOADS

            Available choices:
            USER_DOWNLOADS - Your Downloads folder
            MODPACK_DIR - <minecraft instance>/chatreworked/

            Where downloaded image attachments should be saved to.
            """)
    public ImagesDownloadLocation imagesDownloadLocation = ImagesDownloadLocation.USER_DOWNLOADS;

    /**
     * Choices for where downloaded image attachments go; a null value is replaced by
     * USER_DOWNLOADS in validate.
     */
    public static enum ImagesDownloadLocation {
        USER_DOWNLOADS,
        MODPACK_DIR
    }

    @Comment("""

            Default: true
            Whether you can see markdown formatting on player messages
            """)
    public boolean enableMessageMarkdownFormatting = true;

    /**
     * Created eagerly so a freshly constructed config already has every emoji option at its
     * default.
     */
    public Emojis emojis = new Emojis();

    public static class Emojis {

        @Comment("""

                Default: true
                When this is disabled, the button to open the emoji picker in the chat screen as well as the Ctrl+E shortcut are removed.
                """)
        public boolean enableEmojiPicker = true;

        @Comment("""

                Default: true
                Whether to show emojis that are not supported by Chat Reworked (emojis that are not retextured by the mod) in the emoji picker widget.
                """)
        public boolean showUnsupportedEmojisInPicker = true;

        @Comment("""

                Default: true
                Whether emoji shortcodes, such as ":fire:" or ":sob:", should be replaced with their corresponding emojis when typed into a text area.
                """)
        public boolean enableEmojiShortcodeReplacement = true;

        @Comment("""

                Default: true
                Whether Chat Reworked's supported emoji textures should override fonts provided by other resource packs.
                Disable this if you have another resource pack installed that retextures emojis.
                """)
        public boolean overrideSupportedEmojiRenderFont = true;

    }

    /**
     * Registered as the validate hook in ModConfigs. It only touches imagesDownloadLocation,
     * turning null into USER_DOWNLOADS; the boolean fields cannot be null, so they need no checks.
     */
    public void validate() {
        if (imagesDownloadLocation == null) {
            imagesDownloadLocation = ImagesDownloadLocation.USER_DOWNLOADS;
        }
    }
}
