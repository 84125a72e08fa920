/*
 * Runs the pip subcommands through ExampleHost.command on a fresh singleplayer world holding the
 * LPVO-scoped gun, then checks the held stack's PiP optics tag, LpvoConfig and chat. Zoom steps
 * live under Zoom_<i> or ZoomAll keys, offsets under Offset_<i> or OffsetAll, and LPVO settings in
 * an LPVO compound. A step's effective zoom is its zoom plus its offset. A result of 1 means the
 * command ran, and 0 that it was refused or failed.
 */
package com.oblano.taczpip.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.oblano.taczpip.TestHost.*;

import com.oblano.taczpip.common.ScopeHelper;
import com.oblano.taczpip.config.LpvoConfig;
import com.oblano.taczpip.example.ExampleHost;
import com.oblano.taczpip.render.PipRenderState;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J3-J11 through the dispatcher that the mod registered, as the player types them. */
class PipOpticsCommandTest {

    @BeforeEach
    void setUp() {
        fresh(true);
    }

    @Test
    void zoomReportListsBaseEffectiveOffsetAndActiveStep() {
        // Base 6x set to 7x shows an offset of +1.00x, and step 0 is marked active.
        assertEquals(1, ExampleHost.command("pip zoom 1 7"));
        mc().messages.clear();

        assertEquals(1, ExampleHost.command("pip zoom get"));

        assertTrue(seen().contains("Всего ступеней приближения: §e2"), seen());
        assertTrue(seen().contains("§e[0] §7Базовая: §f1.00x §7-> Итоговая: §a1.00x §e★ (активна)"), seen());
        assertTrue(seen().contains("§e[1] §7Базовая: §f6.00x §7-> Итоговая: §a7.00x §7[см. §e+1.00x§7]"), seen());
        // pip zoom with no arguments also succeeds.
        assertEquals(1, ExampleHost.command("pip zoom"));
    }

    @Test
    void setZoomWritesStepAndAllKeysAndNegativeValueBecomesOffset() {
        // Without an index, the value goes to step 0.
        ExampleHost.command("pip zoom 2.5");
        assertEquals(2.5f, pip().getFloat("Zoom_0"));
        ExampleHost.command("pip zoom set 1 8");
        assertEquals(8.0f, pip().getFloat("Zoom_1"));

        // An all value replaces the per-step keys rather than sitting beside them.
        ExampleHost.command("pip zoom set all 5");
        assertEquals(5.0f, pip().getFloat("ZoomAll"));
        assertFalse(pip().contains("Zoom_0") || pip().contains("Zoom_1"));

        ExampleHost.command("pip zoom set 3");
        // A negative value without a verb is stored as an offset for step 0, so the effective zoom
        // is 3 - 0.5 = 2.5, while step 1 still reads ZoomAll 5.
        ExampleHost.command("pip zoom -0.5");
        assertEquals(3.0f, pip().getFloat("Zoom_0"));
        assertEquals(-0.5f, pip().getFloat("Offset_0"));
        assertEquals(2.5f, ScopeHelper.getEffectiveZoomForIndex(held(), 0));
        assertEquals(5.0f, ScopeHelper.getEffectiveZoomForIndex(held(), 1));
    }

    @Test
    void offsetZoomWritesOffsetKeys() {
        ExampleHost.command("pip zoom offset 0.25");
        // add is another name for offset, here with a step index.
        ExampleHost.command("pip zoom add 1 -1");
        assertEquals(0.25f, pip().getFloat("Offset_0"));
        assertEquals(-1.0f, pip().getFloat("Offset_1"));

        ExampleHost.command("pip zoom add all 1");
        assertEquals(1.0f, pip().getFloat("OffsetAll"));
        assertFalse(pip().contains("Offset_0") || pip().contains("Offset_1"));
        // Step 1 is its base 6 plus OffsetAll 1, which gives 7.
        assertEquals(7.0f, ScopeHelper.getEffectiveZoomForIndex(held(), 1));
    }

    @Test
    void resetClearsThePipOpticsTag() {
        ExampleHost.command("pip zoom 3");
        assertEquals(1, ExampleHost.command("pip zoom reset"));
        // Reset removes the whole tag, not just the zoom keys.
        assertNull(pip());
    }

    @Test
    void scaleShowsAndSetsTheCalibration() {
        ExampleHost.command("pip scale 2.5");
        // The scale lives in PipRenderState, which fresh does not touch, so the test puts 1.85
        // back at the end.
        assertEquals(2.5f, PipRenderState.getOpticScale());
        mc().messages.clear();
        ExampleHost.command("pip scale");
        assertTrue(seen().contains("§e2.50x"), seen());
        PipRenderState.setOpticScale(1.85f);
    }

    @Test
    void lpvoInfoEnableDisableAndToggle() {
        ExampleHost.command("pip lpvo");
        // Bare pip lpvo reports the held scope's state and range.
        assertTrue(seen().contains("§aВКЛЮЧЕН §7[§e1.0x §7- §e6.0x§7]"), seen());

        ExampleHost.command("pip lpvo disable");
        assertFalse(ScopeHelper.isLpvo(held()));
        ExampleHost.command("pip lpvo toggle");
        assertTrue(ScopeHelper.isLpvo(held()));

        ExampleHost.command("pip lpvo enable 2 8 5");
        CompoundTag lpvo = pip().getCompound("LPVO");
        assertTrue(lpvo.getBoolean("Enabled"));
        assertEquals(2.0f, lpvo.getFloat("Min"));
        assertEquals(8.0f, lpvo.getFloat("Max"));
        assertEquals(5.0f, lpvo.getFloat("Clicks"));
        // Current starts at the new minimum.
        assertEquals(2.0f, lpvo.getFloat("Current"));

        // Enable with no arguments goes back to a 1x minimum and 3 clicks.
        ExampleHost.command("pip lpvo enable");
        assertEquals(1.0f, pip().getCompound("LPVO").getFloat("Min"));
        assertEquals(3.0f, pip().getCompound("LPVO").getFloat("Clicks"));
    }

    @Test
    void lpvoReloadReadsTheFileAndListShowsIt() throws Exception {
        java.nio.file.Files.writeString(CONFIG, "{\"scopes\": {\"tacz:scope_acog\": {\"min\": 4, \"max\": 4, \"step\": 2}}}");

        ExampleHost.command("pip lpvo reload");
        // The count is two, though the file names only one scope.
        assertTrue(seen().contains("Загружено прицелов: §e2§a."), seen());
        ExampleHost.command("pip lpvo list");
        assertTrue(seen().contains("§btacz:scope_acog §7-> §a[4.00x - 4.00x] §7(шаг: §e2.00x§7)"), seen());
    }

    @Test
    void stepShowsAndSetsClicks() {
        // pip step sets the LPVO click count, and pip lpvo step changes the same setting.
        ExampleHost.command("pip step 4");
        assertEquals(4.0f, pip().getCompound("LPVO").getFloat("Clicks"));
        ExampleHost.command("pip lpvo step 2");
        assertEquals(2.0f, ScopeHelper.getLpvoClicks(held()));
        mc().messages.clear();
        ExampleHost.command("pip lpvo step");
        assertTrue(seen().contains("[1.0x - 6.0x] за §b2 щелчка"), seen());
    }

    @Test
    void fovIsPerItemWithAnOpticAndGlobalWithout() {
        ExampleHost.command("pip fov 30");
        assertEquals(30.0f, pip().getFloat("ModelFov"));
        // dist is another name for fov; reset drops the item's ModelFov.
        ExampleHost.command("pip dist reset");
        assertFalse(pip().contains("ModelFov"));

        // With no optic in hand, the value goes to the global config instead.
        ExampleHost.hold(ItemStack.EMPTY);
        ExampleHost.command("pip fov 40");
        assertEquals(40.0f, LpvoConfig.getScopeModelFov());
        mc().messages.clear();
        ExampleHost.command("pip dist");
        assertTrue(seen().contains("Глобальная дистанция всех прицелов: §a40.0°"), seen());
    }

    @Test
    void sharedSettingsNeedTheOwnerOrAnOperator() throws Exception {
        // On a multiplayer world without operator level, the reload is refused and leaves one
        // scope loaded. Per-item FOV on the player's own gun is allowed, but the global FOV and
        // its reset are refused and keep 40.
        fresh(false);
        LpvoConfig.setScopeModelFov(40.0f);
        java.nio.file.Files.writeString(CONFIG, "{\"scopes\": {\"tacz:scope_acog\": {\"min\": 4, \"max\": 4, \"step\": 2}}}");
        assertEquals(0, ExampleHost.command("pip lpvo reload"));
        assertEquals(1, LpvoConfig.getScopes().size());

        ExampleHost.command("pip fov 30");
        assertEquals(30.0f, pip().getFloat("ModelFov"));
        assertEquals(1, ExampleHost.command("pip fov reset"));
        assertFalse(pip().contains("ModelFov"));

        ExampleHost.hold(ItemStack.EMPTY);
        assertEquals(0, ExampleHost.command("pip fov 50"));
        assertEquals(0, ExampleHost.command("pip fov reset"));
        assertEquals(40.0f, LpvoConfig.getScopeModelFov());
        assertTrue(seen().contains("Only operators can change optic settings."), seen());

        // At level 2 the same reload succeeds and reads the file's scope.
        ExampleHost.op(2);
        assertEquals(1, ExampleHost.command("pip lpvo reload"));
        assertEquals(2, LpvoConfig.getScopes().size());
    }

    @Test
    void errorPathsChangeNothing() throws Exception {
        // A source with no player yields 0 instead of throwing.
        assertEquals(0, ExampleHost.DISPATCHER.execute("pip zoom 3", new CommandSourceStack(null)));

        // 20 is above the argument's maximum of 10, so the dispatcher rejects it before the
        // command runs. The bad LPVO range and the set without a value fail too, and none of them
        // creates a tag.
        assertEquals(0, ExampleHost.command("pip scale 20"));
        assertTrue(seen().contains("Number 20.0 is above the maximum 10.0"), seen());
        assertEquals(0, ExampleHost.command("pip lpvo enable 0.1 5"));
        assertEquals(0, ExampleHost.command("pip zoom set"));
        assertNull(pip());

        ExampleHost.hold(ItemStack.EMPTY);
        // Each unusable held item (an empty hand, a gun with a non-optic sight, and a loose
        // non-optic attachment) is refused with its own message.
        assertEquals(0, ExampleHost.command("pip zoom 3"));
        assertTrue(seen().contains("Возьмите в главную руку оружие с прицелом"), seen());

        ExampleHost.hold(ExampleHost.gunWith(ExampleHost.RED_DOT));
        assertEquals(0, ExampleHost.command("pip lpvo enable"));
        assertTrue(seen().contains("На удерживаемом оружии нет оптического прицела"), seen());
        assertNull(pip());

        ExampleHost.hold(ExampleHost.ATTACHMENT_ITEM.create(ExampleHost.RED_DOT));
        assertEquals(0, ExampleHost.command("pip step 3"));
        assertTrue(seen().contains("не является оружием TACZ или оптическим прицелом"), seen());
    }
}
