// Stand-in for Simple Discord Link's com.hypherionmc.sdlink.core.config.impl.BotConfigSettings: the bot token (encrypted).
package com.hypherionmc.sdlink.core.config.impl;

public final class BotConfigSettings {
    public String botToken = "";
}
