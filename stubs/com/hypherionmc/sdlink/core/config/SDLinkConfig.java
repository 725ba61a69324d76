// Stand-in for Simple Discord Link's com.hypherionmc.sdlink.core.config.SDLinkConfig: its config, read from
// its own file <config>/simple-discord-link.json (JSON instead of the real TOML). A missing file is written
// with a bot token and the chat webhook set to the local Discord stand-in (com.hypherionmc.sdlink.standin.LocalDiscord).
package com.hypherionmc.sdlink.core.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.hypherionmc.sdlink.core.config.impl.BotConfigSettings;
import com.hypherionmc.sdlink.core.config.impl.ChannelWebhookConfig;
import com.hypherionmc.sdlink.core.config.impl.ChatSettingsConfig;
import com.hypherionmc.sdlink.core.config.impl.MessageChannelConfig;
import com.hypherionmc.sdlink.core.config.impl.MessageFormatting;
import com.hypherionmc.sdlink.standin.LocalDiscord;
import com.hypherionmc.sdlink.util.EncryptionUtil;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

public final class SDLinkConfig {
    public static SDLinkConfig INSTANCE = load();

    public BotConfigSettings botConfig = new BotConfigSettings();
    public ChannelWebhookConfig channelsAndWebhooks = new ChannelWebhookConfig();
    public ChatSettingsConfig chatConfig = new ChatSettingsConfig();
    public MessageFormatting messageFormatting = new MessageFormatting();
    public MessageChannelConfig messageDestinations = new MessageChannelConfig();

    private static SDLinkConfig load() {
        Path file = FMLPaths.CONFIGDIR.get().resolve("simple-discord-link.json");
        Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
        try {
            if (Files.notExists(file)) {
                SDLinkConfig defaults = new SDLinkConfig();
                defaults.botConfig.botToken = EncryptionUtil.INSTANCE.encrypt("stand-in-bot-token");
                defaults.channelsAndWebhooks.webhooks.enabled = true;
                defaults.channelsAndWebhooks.webhooks.chatWebhook = EncryptionUtil.INSTANCE.encrypt(
                        "http://127.0.0.1:" + LocalDiscord.DEFAULT_PORT + "/api/webhooks/1/stand-in");
                Files.writeString(file, gson.toJson(defaults));
            }
            return gson.fromJson(Files.readString(file), SDLinkConfig.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
