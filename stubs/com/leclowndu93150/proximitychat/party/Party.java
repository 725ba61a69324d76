// Stand-in for Proximity Chat's com.leclowndu93150.proximitychat.party.Party: the set of its members.
package com.leclowndu93150.proximitychat.party;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class Party {
    private final Set<UUID> members = ConcurrentHashMap.newKeySet();

    Party(UUID leader) {
        this.members.add(leader);
    }

    public Set<UUID> getMembers() {
        return members;
    }
}
