// Stand-in for Simple Discord Link's com.hypherionmc.sdlink.core.config.impl.ChatSettingsConfig: chat relay switches.
package com.hypherionmc.sdlink.core.config.impl;

public final class ChatSettingsConfig {
    public boolean playerMessages = true;
    public boolean allowMentionsFromChat = false;
}
