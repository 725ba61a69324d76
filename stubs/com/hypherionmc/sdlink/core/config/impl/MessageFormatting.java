// Stand-in for Simple Discord Link's com.hypherionmc.sdlink.core.config.impl.MessageFormatting: the bot-channel chat format.
package com.hypherionmc.sdlink.core.config.impl;

public final class MessageFormatting {
    public String chat = "%player%: %message%";
}
