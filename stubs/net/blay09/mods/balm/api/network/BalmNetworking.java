// Stand-in for Balm's net.blay09.mods.balm.api.network.BalmNetworking: packet registration and sending over
// the stand-in host's in-JVM connection. Every packet is written through its StreamCodec into bytes and read
// back before the receiving side's handler runs on that side's thread.
package net.blay09.mods.balm.api.network;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.loading.StandInHost;

public final class BalmNetworking {
    private final Map<Class<?>, Registration<?, ServerPlayer>> serverbound = new ConcurrentHashMap<>();
    private final Map<Class<?>, Registration<?, Player>> clientbound = new ConcurrentHashMap<>();

    private record Registration<T, P>(Class<T> clazz, StreamCodec<RegistryFriendlyByteBuf, T> codec, BiConsumer<P, T> handler) {
        T roundTrip(Object payload) {
            ByteBuf bytes = Unpooled.buffer();
            codec.encode(new RegistryFriendlyByteBuf(bytes), clazz.cast(payload));
            T decoded = codec.decode(new RegistryFriendlyByteBuf(bytes));
            if (bytes.isReadable()) {
                throw new IllegalStateException("Packet " + clazz.getName() + " was larger than expected, found "
                        + bytes.readableBytes() + " bytes extra whilst reading packet");
            }
            return decoded;
        }
    }

    public <T extends CustomPacketPayload> void registerServerboundPacket(CustomPacketPayload.Type<T> type, Class<T> clazz,
            StreamCodec<RegistryFriendlyByteBuf, T> codec, BiConsumer<ServerPlayer, T> handler) {
        // type goes unused: packets are looked up by their Java class, while NeoForge routes
        // custom payloads by their Type id.
        register(serverbound, clazz, new Registration<>(clazz, codec, handler));
    }

    public <T extends CustomPacketPayload> void registerClientboundPacket(CustomPacketPayload.Type<T> type, Class<T> clazz,
            StreamCodec<RegistryFriendlyByteBuf, T> codec, BiConsumer<Player, T> handler) {
        register(clientbound, clazz, new Registration<>(clazz, codec, handler));
    }

    private static <P> void register(Map<Class<?>, Registration<?, P>> map, Class<?> clazz, Registration<?, P> registration) {
        if (map.putIfAbsent(clazz, registration) != null) {
            throw new IllegalStateException("Packet " + clazz.getName() + " is already registered");
        }
    }

    public void sendToServer(CustomPacketPayload message) {
        standInSendToServer(StandInHost.get().localPlayer(), message);
    }

    /** What a player's client sends: also used for players that join without a client. */
    public void standInSendToServer(ServerPlayer sender, CustomPacketPayload message) {
        Registration<?, ServerPlayer> registration = lookup(serverbound, message);
        Object decoded = registration.roundTrip(message);
        sender.server.execute(() -> accept(registration, sender, decoded));
    }

    public void sendTo(ServerPlayer player, CustomPacketPayload message) {
        Registration<?, Player> registration = lookup(clientbound, message);
        Object decoded = registration.roundTrip(message);
        if (player.standInHasClient) {
            Minecraft minecraft = Minecraft.getInstance();
            minecraft.execute(() -> accept(registration, minecraft.player, decoded));
        } else {
            // Instead of reaching a connection, the decoded packet is only stored in
            // standInReceived and printed, and no clientbound handler runs.
            player.standInReceived.add(decoded);
            System.out.println("[" + player.getGameProfile().getName() + " received] " + decoded);
        }
    }

    private static <P> Registration<?, P> lookup(Map<Class<?>, Registration<?, P>> map, Object message) {
        Registration<?, P> registration = map.get(message.getClass());
        if (registration == null) {
            throw new IllegalStateException("Unregistered packet " + message.getClass().getName());
        }
        return registration;
    }

    @SuppressWarnings("unchecked")
    private static <T, P> void accept(Registration<T, P> registration, P player, Object decoded) {
        registration.handler().accept(player, (T) decoded);
    }
}
