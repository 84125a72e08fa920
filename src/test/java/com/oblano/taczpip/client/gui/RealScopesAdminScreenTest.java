/*
 * Drives the admin screen through commands and through clicks at the coordinates in the class
 * comment. Outside singleplayer only operators may open it; in singleplayer the owner may, but a
 * LAN guest may not. The screen dims the whole window before drawing its panel, and its buttons
 * save to the shared per-scope config, save to the held gun's PiP optics tag, reset that tag, or
 * close the screen.
 */
package com.oblano.taczpip.client.gui;

import static com.oblano.taczpip.TestHost.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.oblano.taczpip.client.ClientModHandler;
import com.oblano.taczpip.config.LpvoConfig;
import com.oblano.taczpip.example.ExampleHost;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.Test;

/**
 * J12 and J13. The screen is 480x270: the sliders sit at x 90..390, y 57, 81, 105, 129 and
 * 153; the buttons at (90, 181), (245, 181), (90, 203) and (245, 203), each 145x20.
 */
class RealScopesAdminScreenTest {

    @Test
    void adminMenuOpensOnlyForOperatorsOutsideSingleplayer() {
        fresh(false);
        assertEquals(0, ExampleHost.command("pip gui"));
        assertNull(mc().screen);
        assertTrue(seen().contains("Only operators can change optic settings."), seen());

        ExampleHost.op(2);
        // pip menu is another name for pip gui.
        assertEquals(1, ExampleHost.command("pip menu"));
        assertInstanceOf(RealScopesAdminScreen.class, mc().screen);

        fresh(true);
        assertEquals(1, ExampleHost.command("pip gui"));
        assertInstanceOf(RealScopesAdminScreen.class, mc().screen);

        mc().setScreen(null);
        joinAsLanGuest();
        assertEquals(0, ExampleHost.command("pip gui"));
        assertNull(mc().screen);
    }

    @Test
    void panelIsDrawnOverTheDimmedBackground() {
        fresh(true);
        ExampleHost.command("pip gui");
        GuiGraphics graphics = new GuiGraphics();
        mc().screen.render(graphics, 0, 0, 0.0f);

        // Exactly one fill covers the whole 480x270 screen, and it is the first one drawn, so the
        // panel lands on top of it.
        assertEquals(1, graphics.fills.stream().filter(fill -> fill[2] == 480 && fill[3] == 270).count());
        assertEquals(480, graphics.fills.get(0)[2]);
    }

    @Test
    void clientSaysWhyTheMenuCannotOpen() {
        fresh(false);
        // Called directly, as the payload handler does; each refusal leaves a reason in chat and
        // opens nothing.
        ClientModHandler.openAdminMenu(mc());
        assertTrue(seen().contains("Only operators"), seen());

        ExampleHost.op(2);
        ExampleHost.hold(ExampleHost.gunWith(ExampleHost.RED_DOT));
        ClientModHandler.openAdminMenu(mc());
        assertNull(mc().screen);
        assertTrue(seen().contains("Hold an optic scope"), seen());
    }

    @Test
    void saveForScopeIdSavesTheConfigAndBroadcastsIt() {
        fresh(false);
        ExampleHost.op(2);
        ExampleHost.command("pip gui");

        // These clicks set the third, fourth and fifth sliders, then the button at (90, 181) saves
        // for the scope id; the step follows as (13 - 4) / 4 = 2.25.
        click(190, 115);
        click(240, 139);
        click(190, 163);
        click(100, 191);

        LpvoConfig.ScopeSetting saved = LpvoConfig.getScopes().get("tacz:scope_lpvo_1_6");
        assertEquals(4.0f, saved.min);
        assertEquals(13.0f, saved.max);
        assertEquals(4.0f, saved.clicks);
        assertEquals(2.25f, saved.step);
        // Saving makes the config server-authoritative, and the active scopes already hold the new
        // 13x maximum.
        assertTrue(LpvoConfig.isServerAuthoritative());
        assertEquals(13.0f, LpvoConfig.getActiveScopes().get("tacz:scope_lpvo_1_6").max);
        assertTrue(seen().contains("Optic settings saved for scope tacz:scope_lpvo_1_6."), seen());
    }

    @Test
    void saveToHeldItemResetAndClose() {
        fresh(false);
        ExampleHost.op(2);
        ExampleHost.command("pip gui");

        // x 90 is the left end of the first slider, giving the 15 that is saved as ModelFov; (300,
        // 191) is the button that saves to the held item.
        click(90, 67);
        click(300, 191);

        CompoundTag pipTag = pip();
        assertEquals(15.0f, pipTag.getFloat("ModelFov"));
        assertEquals(1.85f, pipTag.getFloat("OpticScale"), 0.001f);
        CompoundTag lpvo = pipTag.getCompound("LPVO");
        assertTrue(lpvo.getBoolean("Enabled"));
        assertEquals(1.0f, lpvo.getFloat("Min"));
        assertEquals(6.0f, lpvo.getFloat("Max"));
        assertEquals(3.0f, lpvo.getFloat("Clicks"));
        assertEquals(5.0f / 3.0f, lpvo.getFloat("Step"), 0.0001f);

        // After a slider change, reset at (90, 203) removes the tag. Saving again writes 55 and 1,
        // not 15, so reset also put the sliders back to the scope's defaults.
        click(190, 115);
        click(100, 213);
        assertNull(pip());
        click(300, 191);
        assertEquals(55.0f, pip().getFloat("ModelFov"));
        assertEquals(1.0f, pip().getCompound("LPVO").getFloat("Min"));

        // (300, 213) is the close button.
        click(300, 213);
        assertNull(mc().screen);
    }

    private static void click(double x, double y) {
        mc().screen.mouseClicked(x, y, 0);
    }
}
