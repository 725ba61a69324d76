package net.landano.chatreworked.common.network;

/**
 * Whether a packet is sent from client to server or from server to client.
 */
public enum PacketDirection {
    C2S,
    S2C
}
