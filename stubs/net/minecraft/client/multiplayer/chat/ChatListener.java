// Stand-in for Minecraft 1.21.1's net.minecraft.client.multiplayer.chat.ChatListener: the chat delay queue (no signature checks or narration).
package net.minecraft.client.multiplayer.chat;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.MessageSignature;

import org.jetbrains.annotations.Nullable;

public class ChatListener {
    private final Deque<Message> delayedMessageQueue = new ArrayDeque<>();
    private long messageDelay;
    private long previousMessageTime;

    public ChatListener(Minecraft minecraft) {
    }

    public void tick() {
        if (this.messageDelay != 0L && Util.getMillis() >= this.previousMessageTime + this.messageDelay) {
            Message message = this.delayedMessageQueue.poll();
            while (message != null && !message.accept()) {
                message = this.delayedMessageQueue.poll();
            }
        }
    }

    public void setMessageDelay(double delaySeconds) {
        long delay = (long) (delaySeconds * 1000.0);
        if (delay == 0L && this.messageDelay > 0L) {
            this.delayedMessageQueue.forEach(Message::accept);
            this.delayedMessageQueue.clear();
        }
        this.messageDelay = delay;
    }

    public void acceptNextDelayedMessage() {
        this.delayedMessageQueue.remove().accept();
    }

    public long queueSize() {
        return this.delayedMessageQueue.size();
    }

    public void clearQueue() {
        this.delayedMessageQueue.forEach(Message::accept);
        this.delayedMessageQueue.clear();
    }

    private boolean willDelayMessages() {
        return this.messageDelay > 0L && Util.getMillis() < this.previousMessageTime + this.messageDelay;
    }

    private void handleMessage(@Nullable MessageSignature signature, BooleanSupplier handler) {
        if (this.willDelayMessages()) {
            this.delayedMessageQueue.add(new Message(signature, handler));
        } else {
            handler.getAsBoolean();
        }
    }

    record Message(@Nullable MessageSignature signature, BooleanSupplier handler) {
        public boolean accept() {
            return this.handler.getAsBoolean();
        }
    }
}
