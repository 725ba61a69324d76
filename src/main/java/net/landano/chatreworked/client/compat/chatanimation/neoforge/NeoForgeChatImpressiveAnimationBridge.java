/*
 * On NeoForge, adapts the animation mod's config and timing to the chat bridge hooks. It registers
 * itself with priority 1 when constructed. It records when the newest message arrived, and for 150
 * ms afterwards returns a y offset that shrinks to zero. There is no offset when the mod's sending
 * animation is disabled or the chat is scrolled back. Indicator removal follows the mod's config.
 */
package net.landano.chatreworked.client.compat.chatanimation.neoforge;

import com.wulian.chatimpressiveanimation.config.ConfigUtil;

import net.landano.chatreworked.client.chat.ChatEntry;
import net.landano.chatreworked.client.compat.chatanimation.ChatAnimationBridge;
import net.landano.chatreworked.client.compat.chatanimation.ChatAnimationCompat;

public final class NeoForgeChatImpressiveAnimationBridge implements ChatAnimationBridge {

    /**
     * This is 0 before the first message, so the elapsed time is huge and yOffset returns 0.
     */
    private long lastMessageAt;

    public NeoForgeChatImpressiveAnimationBridge() {
        // Registering from the constructor means a second instance, having equal priority, is
        // ignored.
        ChatAnimationCompat.registerBridge(this);
    }

    private boolean messageAnimationEnabled() {
        return ConfigUtil.getConfig().enableChatSendingAnimation;
    }

    private int messageAnimationFadeTime() {
        return 150;
    }

    @Override
    public void onMessageAdded(ChatEntry entry) {
        lastMessageAt = System.currentTimeMillis();
    }

    @Override
    public float yOffset(int lineHeight, boolean scrolledBack) {
        if (!messageAnimationEnabled() || scrolledBack) {
            return 0.0f;
        }

        int fadeTime = messageAnimationFadeTime();
        long elapsedMs = System.currentTimeMillis() - lastMessageAt;
        // A negative elapsed time, from the clock moving backwards, also gives no offset.
        if (fadeTime <= 0 || elapsedMs < 0L || elapsedMs >= fadeTime) {
            return 0.0f;
        }

        float maxOffset = lineHeight * 0.8f;
        // For example, lineHeight 9 gives a maximum of 7.2. At 75 ms this is 7.2 × 0.5 = 3.6,
        // which the int cast truncates to 3, so offsets are whole pixels.
        return (int) (maxOffset * (1.0f - (float) elapsedMs / fadeTime));
    }

    @Override
    public boolean removeMessageIndicator() {
        return ConfigUtil.getConfig().removeMessageIndicator;
    }

    @Override
    public int priority() {
        return 1;
    }

    @Override
    public String name() {
        return "Chat Impressive Animation";
    }
}
