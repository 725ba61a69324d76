/*
 * Tests how Proximity Chat decides who receives a player's chat. With party chat switched on, only
 * the party receives it. Otherwise everyone within the proximityDistance set in Proximity Chat's
 * own config file receives it, and boot sets that distance to 20. Three players join once for the
 * whole class, so each test calls placeAt first to set positions that do not depend on earlier
 * tests.
 */
package net.landano.chatreworked.compat;

import static net.landano.chatreworked.GameTestSupport.chatReceived;
import static net.landano.chatreworked.GameTestSupport.findText;
import static net.landano.chatreworked.GameTestSupport.says;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.leclowndu93150.proximitychat.party.Party;
import com.leclowndu93150.proximitychat.party.PartyManager;

import java.io.IOException;
import java.nio.file.Files;

import net.landano.chatreworked.GameTestSupport;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.fml.loading.StandInHost;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Issue 7's Proximity Chat routing: party chat, else the distance from Proximity Chat's own config. */
class ProximityChatCompatTest {
    private static StandInHost host;
    private static ServerPlayer bob;
    private static ServerPlayer carol;
    private static ServerPlayer dan;

    @BeforeAll
    static void boot() throws IOException {
        host = GameTestSupport.boot("proximitychat");
        bob = host.join("Bob");
        carol = host.join("Carol");
        dan = host.join("Dan");
        // Proximity Chat's own file, written before it first reads it
        Files.writeString(FMLPaths.CONFIGDIR.get().resolve("proximitychat-common.json"), "{\"proximityDistance\": 20}");
    }

    /**
     * Turns chatReceived's Optional into a yes or no: did the player get a chat update with this
     * content.
     */
    private static boolean received(ServerPlayer player, String content) {
        return chatReceived(player, content).isPresent();
    }

    /**
     * The local player and Bob stand at the origin, while Carol and Dan move only along x at the
     * same height. Each one's distance from Bob is therefore exactly the x value passed in.
     */
    private static void placeAt(double carolX, double danX) {
        host.localPlayer().teleportTo(host.server().overworld(), 0, 64, 0, 0, 0);
        bob.teleportTo(host.server().overworld(), 0, 64, 0, 0, 0);
        carol.teleportTo(host.server().overworld(), carolX, 64, 0, 0, 0);
        dan.teleportTo(host.server().overworld(), danX, 64, 0, 0, 0);
    }

    @Test
    void partyChatReachesOnlyThePartyWhereverTheyAre() {
        // Carol stands far beyond any distance and Dan stands beside Bob. Only party membership
        // can explain why Carol receives the message and Dan does not.
        placeAt(5000, 0);
        Party party = PartyManager.createParty(bob.getUUID());
        PartyManager.joinParty(carol.getUUID(), party);
        // The test expects the toggle to report true, with party chat on for Bob, before he
        // speaks.
        assertTrue(PartyManager.togglePartyChat(bob.getUUID()));
        says(bob, "meet at the mine");

        assertTrue(received(bob, "meet at the mine"));
        assertTrue(received(carol, "meet at the mine"));
        assertFalse(received(dan, "meet at the mine"));
        assertNull(findText("Bob: meet at the mine"), "the local player stands beside Bob but is not in the party");
    }

    @Test
    void withoutPartyChatPlayersWithinTheConfiguredDistanceReceive() {
        // Carol is at 20, exactly the configured proximityDistance, and Dan is half a block beyond
        // it. The boundary therefore counts as inside.
        placeAt(20, 20.5);
        PartyManager.createParty(bob.getUUID()); // a party alone (party chat off) does not narrow the chat
        says(bob, "hello neighbours");

        assertTrue(received(bob, "hello neighbours"));
        assertNotNull(findText("Bob: hello neighbours"));
        assertTrue(received(carol, "hello neighbours"), "exactly at the distance");
        assertFalse(received(dan, "hello neighbours"));
    }
}
