/*
 * Builds a Cloth Config settings screen with a client category and a server category, each holding
 * a nested subcategory. Every entry starts from the current setting, uses a freshly constructed
 * config object for its reset value, and has a save consumer that writes the edited value back
 * into the matching config object. When the user saves, Cloth Config runs those consumers first
 * and then the saving runnable, which validates and persists both configs. The player message
 * format is shown with '&' in place of '§' for easier typing and is converted back on save.
 */
package net.landano.chatreworked.client.screen;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;
import me.shedaniel.clothconfig2.impl.builders.SubCategoryBuilder;

import net.landano.chatreworked.common.chat.image.ChatImageLimits;
import net.landano.chatreworked.config.ClientConfig;
import net.landano.chatreworked.config.CommonConfig;
import net.landano.chatreworked.config.ModConfigs;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class ModClothConfigScreen {
    public static Screen create(Screen parent) {
        // Client entries edit the object returned by CLIENT.get(), and CLIENT.save() later takes
        // no argument. Common settings are read from disk into a local object, which is later
        // handed to COMMON.save explicitly.
        ClientConfig clientConfig = ModConfigs.CLIENT.get();
        CommonConfig commonConfig = ModConfigs.COMMON.readFromDisk();
        // New instances hold the field initializers, so they supply the values each entry's reset
        // button restores.
        ClientConfig clientDefaults = new ClientConfig();
        CommonConfig commonDefaults = new CommonConfig();

        ConfigBuilder builder = ConfigBuilder.create()
                .setParentScreen(parent)
                .setTitle(t("title"));
        ConfigEntryBuilder entryBuilder = builder.entryBuilder();

        ConfigCategory clientCategory = builder.getOrCreateCategory(t("category.client"));
        clientCategory.addEntry(entryBuilder
                .startBooleanToggle(t("client.play_mentioned_ping_sound.name"), clientConfig.playMentionedPingSound)
                .setDefaultValue(clientDefaults.playMentionedPingSound)
                .setTooltip(t("client.play_mentioned_ping_sound.description"))
                .setSaveConsumer(value -> clientConfig.playMentionedPingSound = value)
                .build());
        clientCategory.addEntry(entryBuilder
                .startBooleanToggle(t("client.show_image_upload_tutorial_hint.name"), clientConfig.showImageUploadTutorialHint)
                .setDefaultValue(clientDefaults.showImageUploadTutorialHint)
                .setTooltip(t("client.show_image_upload_tutorial_hint.description"))
                .setSaveConsumer(value -> clientConfig.showImageUploadTutorialHint = value)
                .build());
        clientCategory.addEntry(entryBuilder
                .startEnumSelector(t("client.images_download_location.name"), ClientConfig.ImagesDownloadLocation.class, clientConfig.imagesDownloadLocation)
                .setDefaultValue(clientDefaults.imagesDownloadLocation)
                .setTooltip(t("client.images_download_location.description"))
                .setSaveConsumer(value -> clientConfig.imagesDownloadLocation = value)
                .build());
        clientCategory.addEntry(entryBuilder
                .startBooleanToggle(t("client.enable_markdown_formatting.name"), clientConfig.enableMessageMarkdownFormatting)
                .setDefaultValue(clientDefaults.enableMessageMarkdownFormatting)
                .setTooltip(t("client.enable_markdown_formatting.description"))
                .setSaveConsumer(value -> clientConfig.enableMessageMarkdownFormatting = value)
                .build());

        // Subcategory entries are collected in the builder and only attached to the category once
        // build() is called below.
        SubCategoryBuilder emojiCategory = entryBuilder.startSubCategory(t("client.emojis.name"));
        emojiCategory.add(entryBuilder
                .startBooleanToggle(t("client.emojis.enable_emoji_picker.name"), clientConfig.emojis.enableEmojiPicker)
                .setDefaultValue(clientDefaults.emojis.enableEmojiPicker)
                .setTooltip(t("client.emojis.enable_emoji_picker.description"))
                .setSaveConsumer(value -> clientConfig.emojis.enableEmojiPicker = value)
                .build());
        emojiCategory.add(entryBuilder
                .startBooleanToggle(t("client.emojis.show_unsupported_emojis_in_picker.name"), clientConfig.emojis.showUnsupportedEmojisInPicker)
                .setDefaultValue(clientDefaults.emojis.showUnsupportedEmojisInPicker)
                .setTooltip(t("client.emojis.show_unsupported_emojis_in_picker.description"))
                .setSaveConsumer(value -> clientConfig.emojis.showUnsupportedEmojisInPicker = value)
                .build());
        emojiCategory.add(entryBuilder
                .startBooleanToggle(t("client.emojis.enable_emoji_shortcode_replacement.name"), clientConfig.emojis.enableEmojiShortcodeReplacement)
                .setDefaultValue(clientDefaults.emojis.enableEmojiShortcodeReplacement)
                .setTooltip(t("client.emojis.enable_emoji_shortcode_replacement.description"))
                .setSaveConsumer(value -> clientConfig.emojis.enableEmojiShortcodeReplacement = value)
                .build());
        emojiCategory.add(entryBuilder
                .startBooleanToggle(t("client.emojis.override_supported_emoji_font.name"), clientConfig.emojis.overrideSupportedEmojiRenderFont)
                .setDefaultValue(clientDefaults.emojis.overrideSupportedEmojiRenderFont)
                .setTooltip(t("client.emojis.override_supported_emoji_font.description"))
                .setSaveConsumer(value -> clientConfig.emojis.overrideSupportedEmojiRenderFont = value)
                .build());
        // Attached after the four top-level entries, so the emoji group appears last in the client
        // category.
        clientCategory.addEntry(emojiCategory.build());

        ConfigCategory serverCategory = builder.getOrCreateCategory(t("category.server"));
        // Text descriptions carry no value and have no save consumer; they only show styled notes
        // above the editable server fields.
        serverCategory.addEntry(entryBuilder
                .startTextDescription(t("server.restart_note").withStyle(ChatFormatting.BOLD))
                .build());
        serverCategory.addEntry(entryBuilder
                .startTextDescription(t("server.player_message_format.formatting_note").withStyle(ChatFormatting.GRAY))
                .build());
        // The text shown and the reset value both go through formattingToGui, and the edited text
        // goes through formattingFromGui. For example, a stored "§e<%s>" shows as "&e<%s>".
        serverCategory.addEntry(entryBuilder
                .startStrField(t("server.player_message_format.name"), formattingToGui(commonConfig.playerMessageFormat))
                .setDefaultValue(formattingToGui(commonDefaults.playerMessageFormat))
                .setTooltip(t("server.player_message_format.description"))
                .setSaveConsumer(value -> commonConfig.playerMessageFormat = formattingFromGui(value))
                .build());
        serverCategory.addEntry(entryBuilder
                .startEnumSelector(t("server.at_everyone_permission.name"), CommonConfig.AtEveryonePermission.class, commonConfig.atEveryonePermission)
                .setDefaultValue(commonDefaults.atEveryonePermission)
                .setTooltip(t("server.at_everyone_permission.description"))
                .setSaveConsumer(value -> commonConfig.atEveryonePermission = value)
                .build());
        serverCategory.addEntry(entryBuilder
                .startBooleanToggle(t("server.allow_operators_deleting_others_messages.name"), commonConfig.allowOperatorsDeletingOthersMessages)
                .setDefaultValue(commonDefaults.allowOperatorsDeletingOthersMessages)
                .setTooltip(t("server.allow_operators_deleting_others_messages.description"))
                .setSaveConsumer(value -> commonConfig.allowOperatorsDeletingOthersMessages = value)
                .build());

        SubCategoryBuilder imagesCategory = entryBuilder.startSubCategory(t("server.images.name"));
        imagesCategory.add(entryBuilder
                .startBooleanToggle(t("server.images.allow_images.name"), commonConfig.images.allowImages)
                .setDefaultValue(commonDefaults.images.allowImages)
                .setTooltip(t("server.images.allow_images.description"))
                .setSaveConsumer(value -> commonConfig.images.allowImages = value)
                .build());
        // The entry is limited to 0 through ChatImageLimits.maxImagesPerMessage. The other integer
        // fields below have only a lower bound of 0.
        imagesCategory.add(entryBuilder
                .startIntField(t("server.images.max_message_images.name"), commonConfig.images.maxMessageImages)
                .setDefaultValue(commonDefaults.images.maxMessageImages)
                .setMin(0)
                .setMax(ChatImageLimits.maxImagesPerMessage)
                .setTooltip(t("server.images.max_message_images.description"))
                .setSaveConsumer(value -> commonConfig.images.maxMessageImages = value)
                .build());
        imagesCategory.add(entryBuilder
                .startBooleanToggle(t("server.images.delete_imgs_on_quit.name"), commonConfig.images.deletePlayerImagesOnQuitting)
                .setDefaultValue(commonDefaults.images.deletePlayerImagesOnQuitting)
                .setTooltip(t("server.images.delete_imgs_on_quit.description"))
                .setSaveConsumer(value -> commonConfig.images.deletePlayerImagesOnQuitting = value)
                .build());
        imagesCategory.add(entryBuilder
                .startIntField(t("server.images.max_image_size.name"), commonConfig.images.maxImageSizeKiB)
                .setDefaultValue(commonDefaults.images.maxImageSizeKiB)
                .setMin(0)
                .setTooltip(t("server.images.max_image_size.description"))
                .setSaveConsumer(value -> commonConfig.images.maxImageSizeKiB = value)
                .build());
        imagesCategory.add(entryBuilder
                .startIntField(t("server.images.max_stored_per_player.name"), commonConfig.images.maxServerStoredPerPlayerImageDataKiB)
                .setDefaultValue(commonDefaults.images.maxServerStoredPerPlayerImageDataKiB)
                .setMin(0)
                .setTooltip(t("server.images.max_stored_per_player.description"))
                .setSaveConsumer(value -> commonConfig.images.maxServerStoredPerPlayerImageDataKiB = value)
                .build());
        imagesCategory.add(entryBuilder
                .startIntField(t("server.images.compression_target.name"), commonConfig.images.imageCompressionTargetKiB)
                .setDefaultValue(commonDefaults.images.imageCompressionTargetKiB)
                .setMin(0)
                .setTooltip(t("server.images.compression_target.description"))
                .setSaveConsumer(value -> commonConfig.images.imageCompressionTargetKiB = value)
                .build());
        serverCategory.addEntry(imagesCategory.build());

        // By the time this runs, every save consumer has already written its value into
        // clientConfig and commonConfig, so validate() sees the edited values before each config
        // is written.
        builder.setSavingRunnable(() -> {
            clientConfig.validate();
            ModConfigs.CLIENT.save();
            commonConfig.validate();
            ModConfigs.COMMON.save(commonConfig);
        });
        return builder.build();
    }

    /**
     * Prefixes each short key, so "title" resolves to the translation key
     * "gui.chatreworked.config.title".
     */
    private static MutableComponent t(String key) {
        return Component.translatable("gui.chatreworked.config." + key);
    }

    /**
     * Replaces every '§' with '&' without checking the following character.
     */
    private static String formattingToGui(String value) {
        return value.replace('§', '&');
    }

    /**
     * Turns '&' into '§' only when the next character, lowercased, is one of the listed formatting
     * codes. Everything else is copied unchanged, including a trailing '&' and pairs such as "&z".
     */
    private static String formattingFromGui(String value) {
        StringBuilder builder = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char character = value.charAt(i);
            // The bounds check keeps a final '&' from reading past the end of the string.
            if (character == '&' && i + 1 < value.length()) {
                // Lowercasing means "&A" is stored as "§a".
                char code = Character.toLowerCase(value.charAt(i + 1));
                // For "&&a", the first '&' is followed by '&', which is not a code, so it is
                // copied as is. The second '&' pairs with 'a', and the result is "&§a".
                if ("0123456789abcdefklmnor".indexOf(code) >= 0) {
                    builder.append('§').append(code);
                    // Skips the code character that was just appended after '§' so it is not
                    // copied a second time.
                    i++;
                    continue;
                }
            }
            builder.append(character);
        }
        return builder.toString();
    }
}
