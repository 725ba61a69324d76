// Stand-in for Brigadier's com.mojang.brigadier.Message: text of a command message (Minecraft's Component is one).
package com.mojang.brigadier;

public interface Message {
    String getString();
}
