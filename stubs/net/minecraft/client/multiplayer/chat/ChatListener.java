// Stand-in for Minecraft 1.21.1's net.minecraft.client.multiplayer.chat.ChatListener: the chat delay queue (no signature checks,
// deletions or narration, so a queued message is just its handler).
package net.minecraft.client.multiplayer.chat;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.MessageSignature;

import org.jetbrains.annotations.Nullable;

public class ChatListener {
    private final Deque<BooleanSupplier> delayedMessageQueue = new ArrayDeque<>();
    private long messageDelay;
    private long previousMessageTime;

    /**
     * The Minecraft argument is ignored here, while the game's listener keeps it to reach the chat
     * screen and the narrator.
     */
    public ChatListener(Minecraft minecraft) {
    }

    public void tick() {
        if (this.messageDelay != 0L && Util.getMillis() >= this.previousMessageTime + this.messageDelay) {
            BooleanSupplier message = this.delayedMessageQueue.poll();
            while (message != null && !message.getAsBoolean()) {
                message = this.delayedMessageQueue.poll();
            }
        }
    }

    public void setMessageDelay(double delaySeconds) {
        long delay = (long) (delaySeconds * 1000.0);
        if (delay == 0L) {
            this.clearQueue();
        }
        this.messageDelay = delay;
    }

    public void acceptNextDelayedMessage() {
        this.delayedMessageQueue.remove().getAsBoolean();
    }

    public long queueSize() {
        return this.delayedMessageQueue.size();
    }

    public void clearQueue() {
        this.delayedMessageQueue.forEach(BooleanSupplier::getAsBoolean);
        this.delayedMessageQueue.clear();
    }

    private void handleMessage(@Nullable MessageSignature signature, BooleanSupplier handler) {
        if (this.messageDelay > 0L && Util.getMillis() < this.previousMessageTime + this.messageDelay) {
            this.delayedMessageQueue.add(handler);
        } else {
            handler.getAsBoolean();
        }
    }
}
