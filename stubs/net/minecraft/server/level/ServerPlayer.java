// Stand-in for Minecraft 1.21.1's net.minecraft.server.level.ServerPlayer: a player on the integrated server. What the
// server sends it reaches the local client (standInHasClient) or is kept in standInReceived and printed.
package net.minecraft.server.level;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    /** What the server sent this player when it has no client: decoded packets and system messages. */
    public final List<Object> standInReceived = new CopyOnWriteArrayList<>();
    /** Set by the host on the player whose client is the local Minecraft. */
    public volatile boolean standInHasClient;

    // Stand-in constructor: the real one also takes the client's information (language, view distance, ...).
    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, BlockPos.ZERO, 0.0F, profile);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) this.level();
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        this.setLevel(level);
        this.setPos(x, y, z);
    }

    @Override
    protected int getPermissionLevel() {
        return this.server.getProfilePermissions(this.getGameProfile());
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this);
    }

    public void sendSystemMessage(Component message) {
        if (this.standInHasClient) {
            Minecraft minecraft = Minecraft.getInstance();
            minecraft.execute(() -> minecraft.gui.getChat().addMessage(message));
        } else {
            this.standInReceived.add(message);
            System.out.println("[" + this.getGameProfile().getName() + " received] " + message.getString());
        }
    }
}
