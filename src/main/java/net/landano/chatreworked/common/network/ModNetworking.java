/*
 * Keeps a registry of custom packet types, each tied to one payload class, one ID and one
 * direction, and routes sending and receiving through Balm's networking. A type is defined first
 * with defineC2S or defineS2C and then registered with Balm. Server-bound types get their handler
 * at registration. Client-bound types look theirs up on receipt from a separate map filled by
 * setS2CHandler. The send methods resolve the type from the packet's runtime class and refuse
 * packets going the wrong way. The maps are plain HashMaps with no locking.
 */
package net.landano.chatreworked.common.network;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.blay09.mods.balm.api.Balm;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class ModNetworking {

    /**
     * Lookup uses the exact runtime class, so a subclass of a registered payload class is not
     * found.
     */
    private static final Map<Class<?>, PacketType<?>> packetsByClass = new HashMap<>();
    /**
     * Keyed by the ID's string form and used only to reject duplicate IDs.
     */
    private static final Map<String, PacketType<?>> packetsById = new HashMap<>();
    /**
     * Separate from registerS2C, so a handler may be set before or after registration, as long as
     * it is set before a packet of that class arrives.
     */
    private static final Map<Class<?>, S2CPacketHandler<?>> s2cHandlers = new HashMap<>();

    private ModNetworking() {
    }

    public static <T extends CustomPacketPayload> PacketType<T> defineC2S(
            ResourceLocation id,
            Class<T> packetClass,
            BiConsumer<T, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, T> decoder
    ) {
        return define(id, packetClass, PacketDirection.C2S, encoder, decoder);
    }

    public static <T extends CustomPacketPayload> PacketType<T> defineS2C(
            ResourceLocation id,
            Class<T> packetClass,
            BiConsumer<T, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, T> decoder
    ) {
        return define(id, packetClass, PacketDirection.S2C, encoder, decoder);
    }

    private static <T extends CustomPacketPayload> PacketType<T> define(
            ResourceLocation id,
            Class<T> packetClass,
            PacketDirection direction,
            BiConsumer<T, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, T> decoder
    ) {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(packetClass, "packetClass");
        Objects.requireNonNull(direction, "direction");
        Objects.requireNonNull(encoder, "encoder");
        Objects.requireNonNull(decoder, "decoder");

        CustomPacketPayload.Type<T> payloadType = new CustomPacketPayload.Type<>(id);

        // Adapts the mod's (packet, buffer) encoder order to StreamCodec's (buffer, packet) order.
        StreamCodec<RegistryFriendlyByteBuf, T> codec = StreamCodec.of(
                (buffer, packet) -> encoder.accept(packet, buffer),
                buffer -> decoder.apply(buffer)
        );

        PacketType<T> type = new PacketType<>(id, payloadType, packetClass, direction, codec);

        // Defining a class or an ID twice throws, so each class and each ID maps to a single type.
        PacketType<?> previousClass = packetsByClass.put(packetClass, type);
        if (previousClass != null) {
            throw new IllegalStateException("Duplicate packet class registered: " + packetClass.getName());
        }

        PacketType<?> previousId = packetsById.put(id.toString(), type);
        if (previousId != null) {
            throw new IllegalStateException("Duplicate packet id registered: " + id);
        }

        return type;
    }


    public static <T extends CustomPacketPayload> void registerC2S(PacketType<T> type, C2SPacketHandler<T> handler) {
        requireDirection(type, PacketDirection.C2S);
        Objects.requireNonNull(handler, "handler");

        // Balm passes (player, packet), and the lambda swaps them into C2SPacketHandler's (packet,
        // player) order.
        Balm.getNetworking().registerServerboundPacket(
                type.payloadType(),
                type.packetClass(),
                type.codec(),
                (player, packet) -> handler.handle(packet, player)
        );
    }

    public static <T extends CustomPacketPayload> void registerS2C(PacketType<T> type) {
        requireDirection(type, PacketDirection.S2C);

        Balm.getNetworking().registerClientboundPacket(
                type.payloadType(),
                type.packetClass(),
                type.codec(),
                (player, packet) -> {
                    // The handler is looked up on each receipt, so a packet that arrives with no
                    // handler set throws instead of being dropped.
                    S2CPacketHandler<T> handler = getS2CHandler(packet);

                    if (handler == null) {
                        throw new IllegalStateException(
                                "No client handler registered for S2C packet " + packet.getClass().getName()
                        );
                    }

                    handler.handle(packet);
                }
        );
    }

    public static <T extends CustomPacketPayload> void setS2CHandler(PacketType<T> type, S2CPacketHandler<T> handler) {
        requireDirection(type, PacketDirection.S2C);
        Objects.requireNonNull(handler, "handler");

        // Keyed by payload class; setting a second handler for the same type throws.
        S2CPacketHandler<?> previous = s2cHandlers.put(type.packetClass(), handler);
        if (previous != null) {
            throw new IllegalStateException("Duplicate S2C handler for " + type.packetClass().getName());
        }
    }

    /**
     * The unchecked cast holds because setS2CHandler stores each handler only under the class of
     * the type it was given.
     */
    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> S2CPacketHandler<T> getS2CHandler(T packet) {
        return (S2CPacketHandler<T>) s2cHandlers.get(packet.getClass());
    }

    /**
     * Throws if the packet's class was never defined or belongs to a client-bound type.
     */
    public static <T extends CustomPacketPayload> void sendToServer(T packet) {
        PacketType<T> type = getType(packet);
        requireDirection(type, PacketDirection.C2S);
        Balm.getNetworking().sendToServer(packet);
    }

    public static <T extends CustomPacketPayload> void sendToPlayer(ServerPlayer player, T packet) {
        PacketType<T> type = getType(packet);
        requireDirection(type, PacketDirection.S2C);
        Balm.getNetworking().sendTo(player, packet);
    }

    /**
     * Sends to one player at a time; an unregistered or wrong-direction packet throws on the first
     * player, before anyone receives it.
     */
    public static <T extends CustomPacketPayload> void sendToPlayers(Iterable<ServerPlayer> players, T packet) {
        for (ServerPlayer player : players) {
            sendToPlayer(player, packet);
        }
    }

    private static <T extends CustomPacketPayload> PacketType<T> getType(T packet) {
        Objects.requireNonNull(packet, "packet");

        PacketType<?> type = packetsByClass.get(packet.getClass());
        if (type == null) {
            throw new IllegalStateException(
                    "Unregistered packet class: " + packet.getClass().getName()
            );
        }

        // The cast holds because define stores each type under its own packet class.
        @SuppressWarnings("unchecked")
        PacketType<T> casted = (PacketType<T>) type;
        return casted;
    }

    /**
     * Example: passing a packet defined with defineC2S to sendToPlayer throws, and the message
     * names its ID, C2S, and the expected S2C.
     */
    private static void requireDirection(PacketType<?> type, PacketDirection expected) {
        if (type.direction() != expected) {
            throw new IllegalStateException(
                    "Packet " + type.id() +
                            " has direction " + type.direction() +
                            ", expected " + expected
            );
        }
    }

    @FunctionalInterface
    public interface C2SPacketHandler<T extends CustomPacketPayload> {
        void handle(T packet, ServerPlayer player);
    }

    @FunctionalInterface
    public interface S2CPacketHandler<T extends CustomPacketPayload> {
        void handle(T packet);
    }
}
