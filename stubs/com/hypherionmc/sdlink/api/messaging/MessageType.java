// Stand-in for Simple Discord Link's com.hypherionmc.sdlink.api.messaging.MessageType (the chat type only).
package com.hypherionmc.sdlink.api.messaging;

public enum MessageType {
    CHAT
}
