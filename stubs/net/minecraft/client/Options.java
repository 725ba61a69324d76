// Stand-in for Minecraft 1.21.1's net.minecraft.client.Options: the chat options the mod reads, with the game's defaults (no options.txt).
package net.minecraft.client;

import net.minecraft.world.entity.player.ChatVisiblity;

public class Options {
    private final OptionInstance<ChatVisiblity> chatVisibility = new OptionInstance<>("options.chat.visibility", ChatVisiblity.FULL, value -> {});
    private final OptionInstance<Double> chatOpacity = new OptionInstance<>("options.chat.opacity", 1.0, value -> Minecraft.getInstance().gui.getChat().rescaleChat());
    private final OptionInstance<Double> chatLineSpacing = new OptionInstance<>("options.chat.line_spacing", 0.0, value -> {});
    private final OptionInstance<Double> textBackgroundOpacity = new OptionInstance<>("options.accessibility.text_background_opacity", 0.5, value -> Minecraft.getInstance().gui.getChat().rescaleChat());
    private final OptionInstance<Double> chatScale = new OptionInstance<>("options.chat.scale", 1.0, value -> Minecraft.getInstance().gui.getChat().rescaleChat());
    private final OptionInstance<Double> chatWidth = new OptionInstance<>("options.chat.width", 1.0, value -> Minecraft.getInstance().gui.getChat().rescaleChat());
    // ChatComponent.defaultUnfocusedPct(): 70 / (180 - 20)
    private final OptionInstance<Double> chatHeightUnfocused = new OptionInstance<>("options.chat.height.unfocused", 0.4375, value -> Minecraft.getInstance().gui.getChat().rescaleChat());
    private final OptionInstance<Double> chatHeightFocused = new OptionInstance<>("options.chat.height.focused", 1.0, value -> Minecraft.getInstance().gui.getChat().rescaleChat());
    private final OptionInstance<Double> chatDelay = new OptionInstance<>("options.chat.delay_instant", 0.0, value -> Minecraft.getInstance().getChatListener().setMessageDelay(value));
    public boolean hideGui;

    public OptionInstance<ChatVisiblity> chatVisibility() {
        return this.chatVisibility;
    }

    public OptionInstance<Double> chatOpacity() {
        return this.chatOpacity;
    }

    public OptionInstance<Double> chatLineSpacing() {
        return this.chatLineSpacing;
    }

    public OptionInstance<Double> textBackgroundOpacity() {
        return this.textBackgroundOpacity;
    }

    public OptionInstance<Double> chatScale() {
        return this.chatScale;
    }

    public OptionInstance<Double> chatWidth() {
        return this.chatWidth;
    }

    public OptionInstance<Double> chatHeightUnfocused() {
        return this.chatHeightUnfocused;
    }

    public OptionInstance<Double> chatHeightFocused() {
        return this.chatHeightFocused;
    }

    public OptionInstance<Double> chatDelay() {
        return this.chatDelay;
    }
}
