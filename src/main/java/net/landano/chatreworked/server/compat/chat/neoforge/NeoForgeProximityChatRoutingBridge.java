/*
 * Filters chat recipients using the proximity chat mod's state: with party chat on, only the
 * sender's party members receive; otherwise only players within the configured distance. Building
 * an instance registers it as the active bridge.
 */
package net.landano.chatreworked.server.compat.chat.neoforge;

import com.leclowndu93150.proximitychat.config.ModConfig;
import com.leclowndu93150.proximitychat.party.PartyManager;

import net.landano.chatreworked.server.compat.chat.ChatRoutingBridge;
import net.landano.chatreworked.server.compat.chat.ChatRoutingCompat;
import net.minecraft.server.level.ServerPlayer;

public final class NeoForgeProximityChatRoutingBridge implements ChatRoutingBridge {
    public NeoForgeProximityChatRoutingBridge() {
        ChatRoutingCompat.setBridge(this);
    }

    @Override
    public boolean canReceive(ServerPlayer sender, ServerPlayer recipient) {
        if (PartyManager.isPartyChatEnabled(sender.getUUID())) {
            // A sender with party chat enabled but no party reaches nobody, since the empty result
            // maps to false.
            return PartyManager.getParty(sender.getUUID())
                    .map(party -> party.getMembers().contains(recipient.getUUID()))
                    .orElse(false);
        }

        double maxDistance = ModConfig.COMMON.proximityDistance.get();
        // The limit is inclusive, so with a limit of 64, a recipient exactly 64 blocks away still
        // receives.
        return sender.distanceTo(recipient) <= maxDistance;
    }

    @Override
    public String name() {
        return "Proximity Chat";
    }
}
