/*
 * Decides which players receive a sender's chat by applying the Localized Chat settings.
 * Construction hands the bridge to ChatRoutingCompat. prepare refreshes ConfigCache, and
 * canReceive then reads its opAsPlayer and talkRange values.
 */
package net.landano.chatreworked.server.compat.chat.forge;

import com.kreezcraft.localizedchat.CommonClass;
import com.kreezcraft.localizedchat.ConfigCache;

import net.landano.chatreworked.server.compat.chat.ChatRoutingBridge;
import net.landano.chatreworked.server.compat.chat.ChatRoutingCompat;
import net.minecraft.server.level.ServerPlayer;

public final class ForgeLocalizedChatRoutingBridge implements ChatRoutingBridge {

    public ForgeLocalizedChatRoutingBridge() {
        ChatRoutingCompat.setBridge(this);
    }

    @Override
    public void prepare(ServerPlayer sender) {
        ConfigCache.updateCache();
    }

    @Override
    public boolean canReceive(ServerPlayer sender, ServerPlayer recipient) {
        // If the two players' m_284548_ values are not the same reference, the message is rejected
        // before any other rule applies.
        if (sender.m_284548_() != recipient.m_284548_()) {
            return false;
        }

        // A sender always receives its own message, matched by m_20148_ equality.
        if (sender.m_20148_().equals(recipient.m_20148_())) {
            return true;
        }

        // With opAsPlayer false, an operator reaches everyone who passed the first check, whatever
        // the distance.
        var senderIsOperator = sender.f_8924_.m_6846_().m_11307_().m_11388_(sender.m_36316_()) != null;
        if (!ConfigCache.opAsPlayer && senderIsOperator) {
            return true;
        }

        // The distance may equal talkRange: with talkRange 50, a distance of 50 passes and 51
        // fails.
        return CommonClass.compareCoordinatesDistance(sender.m_20183_(), recipient.m_20183_()) <= ConfigCache.talkRange;
    }

    @Override
    public String name() {
        return "Localized Chat";
    }
}
