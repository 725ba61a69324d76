/*
 * Limits chat recipients for Proximity Chat, either to the sender's party or to players within the
 * configured distance. Construction hands the bridge to ChatRoutingCompat.
 */
package net.landano.chatreworked.server.compat.chat.forge;

import com.leclowndu93150.proximitychat.config.ModConfig;
import com.leclowndu93150.proximitychat.party.PartyManager;

import net.landano.chatreworked.server.compat.chat.ChatRoutingBridge;
import net.landano.chatreworked.server.compat.chat.ChatRoutingCompat;
import net.minecraft.server.level.ServerPlayer;

public final class ForgeProximityChatRoutingBridge implements ChatRoutingBridge {

    public ForgeProximityChatRoutingBridge() {
        ChatRoutingCompat.setBridge(this);
    }

    @Override
    public boolean canReceive(ServerPlayer sender, ServerPlayer recipient) {
        // When party chat is on for the sender, distance is ignored and only party members
        // receive. A sender with no party reaches nobody.
        if (PartyManager.isPartyChatEnabled(sender.m_20148_())) {
            return PartyManager.getParty(sender.m_20148_())
                    .map(party -> party.getMembers().contains(recipient.m_20148_()))
                    .orElse(false);
        }

        // A recipient exactly at proximityDistance is included, since the comparison is inclusive.
        var maxDistance = (double) ModConfig.COMMON.proximityDistance.get();
        return sender.m_20270_(recipient) <= maxDistance;
    }

    @Override
    public String name() {
        return "Proximity Chat";
    }
}
