package net.landano.chatreworked.client.chat;

/**
 * Hover state translated into an individual entry's local coordinate space.
 */
public record ChatEntryHover(ChatEntry entry, double localX, double localY) {

    public boolean is(ChatEntry candidate) {
        return entry == candidate;
    }
}
