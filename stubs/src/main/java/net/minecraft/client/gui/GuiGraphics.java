// Stand-in for Minecraft 1.21.1's GuiGraphics: draws nothing, keeps the fills and text it is asked to draw, written for this project from its calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    public final List<String> drawnText = new ArrayList<>();
    /** Each fill as {minX, minY, maxX, maxY, color}, in the order drawn. */
    public final List<int[]> fills = new ArrayList<>();

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        fills.add(new int[]{minX, minY, maxX, maxY, color});
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawnText.add(text.getString());
    }
}
