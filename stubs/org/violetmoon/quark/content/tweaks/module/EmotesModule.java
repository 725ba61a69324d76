// Stand-in for Quark's org.violetmoon.quark.content.tweaks.module.EmotesModule (client part): the emote
// toggle button Quark puts on the chat screen, above the input at the right (its emote list is not stood in).
package org.violetmoon.quark.content.tweaks.module;

import net.minecraft.client.gui.components.Button;

public final class EmotesModule {
    private EmotesModule() {
    }

    public static final class Client {
        public static Button emoteToggleButton;

        private Client() {
        }
    }
}
