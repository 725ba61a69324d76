// Stand-in for Proximity Chat's com.leclowndu93150.proximitychat.party.PartyManager: who is in which
// party and who has party chat on (what its /party commands change).
package com.leclowndu93150.proximitychat.party;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class PartyManager {
    private static final Map<UUID, Party> parties = new ConcurrentHashMap<>();
    private static final Set<UUID> partyChat = ConcurrentHashMap.newKeySet();

    private PartyManager() {
    }

    public static Party createParty(UUID leader) {
        leaveParty(leader);
        Party party = new Party(leader);
        parties.put(leader, party);
        return party;
    }

    public static void joinParty(UUID player, Party party) {
        leaveParty(player);
        party.getMembers().add(player);
        parties.put(player, party);
    }

    public static void leaveParty(UUID player) {
        Party party = parties.remove(player);
        partyChat.remove(player);
        if (party != null) {
            party.getMembers().remove(player);
        }
    }

    public static Optional<Party> getParty(UUID player) {
        return Optional.ofNullable(parties.get(player));
    }

    public static boolean togglePartyChat(UUID player) {
        if (partyChat.remove(player)) {
            return false;
        }
        if (!parties.containsKey(player)) {
            return false;
        }
        partyChat.add(player);
        return true;
    }

    public static boolean isPartyChatEnabled(UUID player) {
        return partyChat.contains(player);
    }
}
