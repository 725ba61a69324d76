// Stand-in for Simple Discord Link's com.hypherionmc.sdlink.core.config.impl.ChannelWebhookConfig: channel
// ids and webhook addresses (webhook addresses stored encrypted).
package com.hypherionmc.sdlink.core.config.impl;

public final class ChannelWebhookConfig {
    public Channels channels = new Channels();
    public Webhooks webhooks = new Webhooks();

    public static final class Channels {
        public String chatChannelID = "0";
        public String eventsChannelID = "0";
        public String consoleChannelID = "0";
    }

    public static final class Webhooks {
        public boolean enabled = false;
        public String webhookNameFormat = "%display_name%";
        public String chatWebhook = "";
        public String eventsWebhook = "";
        public String consoleWebhook = "";
    }
}
