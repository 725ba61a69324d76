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
        Party party = new Party(leader);
        parties.put(leader, party);
        partyChat.remove(leader);
        return party;
    }

    public static void joinParty(UUID player, Party party) {
        party.getMembers().add(player);
        parties.put(player, party);
    }

    public static Optional<Party> getParty(UUID player) {
        return Optional.ofNullable(parties.get(player));
    }

    public static boolean togglePartyChat(UUID player) {
        return !partyChat.remove(player) && parties.containsKey(player) && partyChat.add(player);
    }

    public static boolean isPartyChatEnabled(UUID player) {
        return partyChat.contains(player);
    }
}
