// Stand-in for Chat Impressive Animation's config object: its animation switches.
package com.wulian.chatimpressiveanimation.config;

public final class ModConfig {
    public boolean enableChatSendingAnimation = true;
    public boolean removeMessageIndicator = false;
}
