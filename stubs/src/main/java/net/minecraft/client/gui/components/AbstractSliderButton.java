// Stand-in for Minecraft 1.21.1's AbstractSliderButton, written for this project from its calls.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    /** The slider position, 0 at the left end and 1 at the right. */
    protected double value;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    /** A click moves the handle to the clicked point. */
    @Override
    public void onClick(double mouseX, double mouseY) {
        double newValue = Math.max(0.0, Math.min(1.0, (mouseX - x) / width));
        if (newValue != value) {
            value = newValue;
            applyValue();
        }
        updateMessage();
    }
}
