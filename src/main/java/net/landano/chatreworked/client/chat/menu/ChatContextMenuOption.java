/*
 * Bundles a text label, an enabled flag and a Runnable action.
 */
package net.landano.chatreworked.client.chat.menu;

import net.minecraft.network.chat.Component;

public record ChatContextMenuOption(Component label, boolean enabled, Runnable action) {
}
