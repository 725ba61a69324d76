// Stand-in for Simple Discord Link's com.hypherionmc.sdlink.core.discord.BotController: the bot's state and
// its spam manager. The bot is ready when the config holds a bot token; "logging in" makes sure the local
// Discord stand-in answers at each configured 127.0.0.1 webhook address.
package com.hypherionmc.sdlink.core.discord;

import com.hypherionmc.sdlink.core.config.SDLinkConfig;
import com.hypherionmc.sdlink.core.config.impl.ChannelWebhookConfig;
import com.hypherionmc.sdlink.standin.LocalDiscord;
import com.hypherionmc.sdlink.util.EncryptionUtil;

import java.net.URI;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BotController {
    public static BotController INSTANCE = new BotController();

    private final SpamManager spamManager = new SpamManager();
    private final boolean ready;

    private BotController() {
        SDLinkConfig config = SDLinkConfig.INSTANCE;
        ready = !decrypt(config.botConfig.botToken).isBlank();
        ChannelWebhookConfig.Webhooks webhooks = config.channelsAndWebhooks.webhooks;
        if (!ready || !webhooks.enabled) {
            return;
        }
        for (String webhook : List.of(webhooks.chatWebhook, webhooks.eventsWebhook, webhooks.consoleWebhook,
                config.messageDestinations.chat.override)) {
            String url = decrypt(webhook);
            if (url.startsWith("http://127.0.0.1:")) {
                LocalDiscord.start(URI.create(url).getPort());
            }
        }
    }

    private static String decrypt(String value) {
        return value == null || value.isBlank() ? "" : EncryptionUtil.INSTANCE.decrypt(value);
    }

    public boolean isBotReady() {
        return ready;
    }

    public SpamManager getSpamManager() {
        return spamManager;
    }

    // Counts each key (author + text) and blocks it once it was received more than LIMIT times within WINDOW_MS.
    public static final class SpamManager {
        private static final int LIMIT = 3;
        private static final long WINDOW_MS = 10_000L;
        private final Map<String, Deque<Long>> received = new HashMap<>();

        public synchronized void receiveMessage(String key) {
            times(key).addLast(System.currentTimeMillis());
        }

        public synchronized boolean isBlocked(String key) {
            return times(key).size() > LIMIT;
        }

        private Deque<Long> times(String key) {
            Deque<Long> times = received.computeIfAbsent(key, ignored -> new ArrayDeque<>());
            long oldest = System.currentTimeMillis() - WINDOW_MS;
            while (!times.isEmpty() && times.peekFirst() < oldest) {
                times.removeFirst();
            }
            return times;
        }
    }
}
