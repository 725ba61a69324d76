/*
 * Limits chat to players in the sender's level who are within Localized Chat's configured talk
 * range. Constructing it installs it as the active routing bridge. prepare refreshes ConfigCache
 * once per message, so canReceive reads current opAsPlayer and talkRange values.
 */
package net.landano.chatreworked.server.compat.chat.neoforge;

import com.kreezcraft.localizedchat.CommonClass;
import com.kreezcraft.localizedchat.ConfigCache;

import net.landano.chatreworked.server.compat.chat.ChatRoutingBridge;
import net.landano.chatreworked.server.compat.chat.ChatRoutingCompat;
import net.minecraft.server.level.ServerPlayer;

public final class NeoForgeLocalizedChatRoutingBridge implements ChatRoutingBridge {
    public NeoForgeLocalizedChatRoutingBridge() {
        ChatRoutingCompat.setBridge(this);
    }

    @Override
    public void prepare(ServerPlayer sender) {
        ConfigCache.updateCache();
    }

    @Override
    public boolean canReceive(ServerPlayer sender, ServerPlayer recipient) {
        // The level check comes first, so even an operator's message never leaves the sender's
        // level.
        if (sender.serverLevel() != recipient.serverLevel()) {
            return false;
        }

        // The sender always sees their own message, whatever the range settings.
        if (sender.getUUID().equals(recipient.getUUID())) {
            return true;
        }

        // A player counts as an operator when the server's ops list has an entry for their game
        // profile.
        boolean senderIsOperator = sender.server.getPlayerList().getOps().get(sender.getGameProfile()) != null;
        // With opAsPlayer false, an operator's message reaches everyone in the same level,
        // ignoring distance.
        if (!ConfigCache.opAsPlayer && senderIsOperator) {
            return true;
        }

        // The bound is inclusive, so a recipient exactly at talkRange still receives the message.
        return CommonClass.compareCoordinatesDistance(sender.blockPosition(), recipient.blockPosition()) <= ConfigCache.talkRange;
    }

    @Override
    public String name() {
        return "Localized Chat";
    }
}
