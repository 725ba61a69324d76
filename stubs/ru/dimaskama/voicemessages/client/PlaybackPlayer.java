// Stand-in for Voice Messages' ru.dimaskama.voicemessages.client.PlaybackPlayer: the play/stop button,
// progress bar and time of a playback drawn in a rectangle; a click inside it (through the pose it was
// drawn with) plays or stops the playback.
package ru.dimaskama.voicemessages.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class PlaybackPlayer {
    private final PlaybackManager manager;
    private final Playback playback;
    private int x;
    private int y;
    private int width;
    private int height;
    private int alpha = 255;
    private Matrix4f transform = new Matrix4f();

    public PlaybackPlayer(PlaybackManager manager, Playback playback, int backgroundColor) {
        this.manager = manager;
        this.playback = playback; // the chat passes no background colour
    }

    public PlaybackPlayer setRectangle(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        return this;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void transform(Matrix4f transform) {
        this.transform = transform;
    }

    public void render(GuiGraphics graphics) {
        Font font = Minecraft.getInstance().font;
        int color = alpha << 24;
        boolean playing = manager.isPlaying(playback);
        graphics.drawString(font, Component.literal(playing ? "■" : "▶"), x, y, 0xFFFFFF | color);
        long seconds = (playing ? (long) (playback.getDurationMs() * manager.getProgress(playback)) : playback.getDurationMs()) / 1000L;
        Component time = Component.literal(seconds / 60 + ":" + String.format("%02d", seconds % 60));
        int barLeft = x + 10;
        int barRight = x + width - font.width(time) - 3;
        int barY = y + height / 2;
        if (barRight > barLeft) {
            graphics.fill(barLeft, barY, barRight, barY + 1, 0x808080 | color);
            graphics.fill(barLeft, barY, barLeft + Math.round((barRight - barLeft) * manager.getProgress(playback)), barY + 1, 0xFFFFFF | color);
        }
        graphics.drawString(font, time, x + width - font.width(time), y, 0xFFFFFF | color);
    }

    public boolean mouseClicked(double mouseX, double mouseY) {
        Vector3f from = transform.transformPosition(new Vector3f(x, y, 0.0F));
        Vector3f to = transform.transformPosition(new Vector3f(x + width, y + height, 0.0F));
        if (mouseX < from.x || mouseX >= to.x || mouseY < from.y || mouseY >= to.y) {
            return false;
        }
        if (manager.isPlaying(playback)) {
            manager.stop();
        } else {
            manager.play(playback);
        }
        return true;
    }
}
