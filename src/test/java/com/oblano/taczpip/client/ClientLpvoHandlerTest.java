/*
 * Tests the mouse-wheel zoom for the LPVO scope. Each test aims, primes the handler from the held
 * stack, posts wheel events and reads the LPVO Current value that the handler writes into the PiP
 * optics tag. A cancelled event means the handler used the scroll. With the default range 1x to 6x
 * in 3 clicks, one notch is (6 - 1) / 3 = 1.667, so the stops are 1, 2.67, 4.33 and 6, stored
 * rounded to two decimals.
 */
package com.oblano.taczpip.client;

import static com.oblano.taczpip.TestHost.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.oblano.taczpip.config.LpvoConfig;
import com.oblano.taczpip.example.ExampleHost;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J15: wheel zoom while aiming an LPVO optic. */
class ClientLpvoHandlerTest {

    @BeforeEach
    void setUp() {
        fresh(true);
        mc().player.setAiming(true);
        // As the PiP render pass does on its first frame with this scope.
        ClientLpvoHandler.initZoomForStack(held());
    }

    private static boolean scroll(double delta) {
        return NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(delta)).isCanceled();
    }

    private static float current() {
        return pip().getCompound("LPVO").getFloat("Current");
    }

    @Test
    void wheelStepsTheTargetStoresCurrentAndShowsTheZoom() {
        assertTrue(scroll(1.0));
        // The action bar shows one decimal, so 2.67 reads as 2.7x.
        assertEquals(2.67f, current());
        assertEquals(2.67f, ClientLpvoHandler.getTargetZoom());
        assertTrue(seen().contains("[action bar] Zoom: 2.7x"), seen());

        // Whatever these deltas count as, three more scrolls up end at the 6x cap and not above
        // it; one notch down is then 6 - 1.667 = 4.33.
        scroll(0.2);
        scroll(5.0);
        scroll(1.0);
        assertEquals(6.0f, current());
        scroll(-1.0);
        assertEquals(4.33f, current());
    }

    @Test
    void wheelIsLeftAloneWhenNotAimingOrInAScreen() {
        mc().player.setAiming(false);
        assertFalse(scroll(1.0));
        mc().player.setAiming(true);
        ExampleHost.op(2);
        ExampleHost.command("pip gui");
        assertFalse(scroll(1.0));
        // Neither ignored scroll moved Current from its start at the minimum.
        assertEquals(1.0f, current());
    }

    @Test
    void altIsRequiredWhenConfigured() {
        LpvoConfig.setRequireAltKey(true);
        assertFalse(scroll(1.0));
        // Right Alt satisfies the rule too; fresh only releases left Alt, so finally releases this
        // key for later tests.
        InputConstants.setKeyDown(InputConstants.KEY_RALT, true);
        try {
            assertTrue(scroll(1.0));
        } finally {
            InputConstants.setKeyDown(InputConstants.KEY_RALT, false);
        }
    }

    @Test
    void stepSizeComesFromClicksAndEmptyRangeDoesNothing() {
        // 10 clicks give (6 - 1) / 10 = 0.5 per notch, so one notch reaches 1.5. After that, 0.5
        // clicks give 10 per notch, which is capped at 6.
        ExampleHost.command("pip step 10");
        scroll(1.0);
        assertEquals(1.5f, current());

        ExampleHost.command("pip step 0.5");
        scroll(1.0);
        assertEquals(6.0f, current());

        // A 3x to 3x range has nowhere to move: Current stays at 3, and the cleared chat shows
        // that no action-bar line was added.
        ExampleHost.command("pip lpvo enable 3 3");
        ClientLpvoHandler.initZoomForStack(held());
        mc().messages.clear();
        scroll(1.0);
        assertEquals(3.0f, current());
        assertEquals("", seen());
    }

    @Test
    void storedCurrentIsRestoredInsideTheRange() {
        CompoundTag tag = new CompoundTag();
        CompoundTag lpvo = new CompoundTag();
        lpvo.putFloat("Current", 4.5f);
        tag.put("LPVO", lpvo);
        ClientScopeHelper.setPipOpticsTag(held(), tag);

        ClientLpvoHandler.initZoomForStack(held());
        assertEquals(4.5f, ClientLpvoHandler.getTargetZoom());
        assertEquals(4.5f, ClientLpvoHandler.getZoom(held()));

        // 9 is outside 1x to 6x and is clamped to 6 when the stack is read again.
        lpvo.putFloat("Current", 9.0f);
        ClientScopeHelper.setPipOpticsTag(held(), tag);
        ClientLpvoHandler.initZoomForStack(held());
        assertEquals(6.0f, ClientLpvoHandler.getTargetZoom());
    }

    @Test
    void smoothZoomReachesTheTargetWithoutOvershoot() throws InterruptedException {
        scroll(1.0);
        float previous = 1.0f;
        float zoom = 1.0f;
        // The displayed zoom is polled every 5 ms for at most 200 frames. It must never fall back
        // and must land exactly on 2.67, since the loop stops early only on float equality.
        for (int frame = 0; frame < 200 && zoom != 2.67f; frame++) {
            Thread.sleep(5);
            zoom = ClientScopeHelper.getCurrentZoomFactor(held());
            assertTrue(zoom >= previous && zoom <= 2.67f, "frame " + frame + ": " + zoom);
            previous = zoom;
        }
        assertEquals(2.67f, zoom);
    }
}
