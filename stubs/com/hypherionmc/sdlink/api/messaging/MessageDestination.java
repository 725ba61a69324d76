// Stand-in for Simple Discord Link's com.hypherionmc.sdlink.api.messaging.MessageDestination: where a message type goes.
package com.hypherionmc.sdlink.api.messaging;

public enum MessageDestination {
    CHAT,
    EVENT,
    CONSOLE,
    OVERRIDE;

    public boolean isOverride() {
        return this == OVERRIDE;
    }
}
