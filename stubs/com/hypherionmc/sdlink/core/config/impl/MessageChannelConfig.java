// Stand-in for Simple Discord Link's com.hypherionmc.sdlink.core.config.impl.MessageChannelConfig: where
// each message type goes (the chat destination only).
package com.hypherionmc.sdlink.core.config.impl;

import com.hypherionmc.sdlink.api.messaging.MessageDestination;

public final class MessageChannelConfig {
    public DestinationObject chat = new DestinationObject();

    public static final class DestinationObject {
        public MessageDestination channel = MessageDestination.CHAT;
        public String override = "";
    }
}
