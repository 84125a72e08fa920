/*
 * Tests the client-side scope rules on gun stacks built by ExampleHost, plus two scopes registered
 * before each test: LOW_POWER with base zooms 1x and 1.2x, and FOV_BOUNDS with three view FOVs and
 * no zoom array. It covers the tooltip lines, which view a zoom number selects, where the optic
 * model FOV comes from, when PiP renders, and how base zooms are derived.
 */
package com.oblano.taczpip.client;

import static com.oblano.taczpip.TestHost.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.oblano.taczpip.config.LpvoConfig;
import com.oblano.taczpip.example.ExampleHost;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.client.resource.index.ClientAttachmentIndex;
import com.tacz.guns.resource.index.CommonAttachmentIndex;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J16, and the client rules for view type, model FOV, PiP rendering and base zooms. */
class ClientScopeHelperTest {
    private static final ResourceLocation LOW_POWER = ResourceLocation.parse("tacz:scope_low_power");
    private static final ResourceLocation FOV_BOUNDS = ResourceLocation.parse("tacz:scope_fov_bounds");

    @BeforeEach
    void setUp() {
        fresh(true);
        TimelessAPI.registerAttachment(LOW_POWER, new CommonAttachmentIndex(AttachmentType.SCOPE),
                new ClientAttachmentIndex(true, new float[]{1.0f, 1.2f}, null, null));
        TimelessAPI.registerAttachment(FOV_BOUNDS, new CommonAttachmentIndex(AttachmentType.SCOPE),
                new ClientAttachmentIndex(true, null, null, new float[]{70.0f, 1.0f, 20.0f}));
    }

    @Test
    void tooltipShowsLpvoRangeAndStepsOnlyForScopes() {
        // Step 1 is set to 8x over its 6x base, so the PiP list shows +2.00x; the 1.50x on the
        // LPVO line matches the default step that fresh sets.
        ExampleHost.command("pip zoom 1 8");
        assertEquals(List.of("Sample Rifle",
                "§7LPVO zoom: §e1.00x §7to §e6.00x §7(step 1.50x)",
                "§7Scroll the mouse wheel while aiming to zoom.",
                "§6PiP zoom steps:",
                "§7Step 0: §a1.00x",
                "§7Step 1: §a8.00x §7(см. §e+2.00x§7)"), ExampleHost.tooltip());

        // A loose LPVO scope gets three lines, and a gun with the non-optic red dot gets only its
        // name.
        ExampleHost.hold(ExampleHost.ATTACHMENT_ITEM.create(ExampleHost.LPVO_SCOPE));
        assertEquals(3, ExampleHost.tooltip().size());
        ExampleHost.hold(ExampleHost.gunWith(ExampleHost.RED_DOT));
        assertEquals(List.of("Sample Rifle"), ExampleHost.tooltip());
    }

    @Test
    void zoomIndexPicksTheViewOfATwoViewScopeAndWraps() {
        ItemStack gun = ExampleHost.gunWith(ExampleHost.FIXED_SCOPE);
        // The fixed scope lists views 1 and 2, so the zoom number wraps modulo 2: -1 and 3 select
        // index 1, which is view 2, while 0 and 4 select index 0, which is view 1.
        int[] expected = {2, 1, 2, 1};
        int[] indexes = {-1, 0, 3, 4};
        for (int i = 0; i < indexes.length; i++) {
            ExampleHost.setZoomNumber(gun, indexes[i]);
            assertEquals(expected[i], ClientScopeHelper.getCurrentViewType(gun), "index " + indexes[i]);
        }
        // The LPVO, which has no view list, yields view 2; the red dot's only view is 1.
        assertEquals(2, ClientScopeHelper.getCurrentViewType(ExampleHost.gunWith(ExampleHost.LPVO_SCOPE)));
        assertEquals(1, ClientScopeHelper.getCurrentViewType(ExampleHost.gunWith(ExampleHost.RED_DOT)));
    }

    @Test
    void opticModelFovPrecedence() {
        ItemStack gun = ExampleHost.gunWith(ExampleHost.FIXED_SCOPE);
        // The gun is held so that the pip fov command at the end writes into this same stack.
        ExampleHost.hold(gun);
        // With the global FOV at 0 from fresh, the fixed scope uses 17.5 from its view FOVs, and
        // the LPVO, which has none, uses the gun's 55. A nonzero global 40 overrides the view FOV.
        // A per-scope setting of 10 leaves 40 in place while 35 replaces it, and the item's own
        // value beats all of them.
        assertEquals(17.5f, ClientScopeHelper.getOpticModelFov(gun));
        assertEquals(55.0f, ClientScopeHelper.getOpticModelFov(ExampleHost.gunWith(ExampleHost.LPVO_SCOPE)));

        LpvoConfig.setScopeModelFov(40.0f);
        assertEquals(40.0f, ClientScopeHelper.getOpticModelFov(gun));
        LpvoConfig.setScopeSetting("tacz:scope_fixed_4x", new LpvoConfig.ScopeSetting(1, 4, 1, 10.0f, 1.85f, 3, false));
        assertEquals(40.0f, ClientScopeHelper.getOpticModelFov(gun));
        LpvoConfig.setScopeSetting("tacz:scope_fixed_4x", new LpvoConfig.ScopeSetting(1, 4, 1, 35.0f, 1.85f, 3, false));
        assertEquals(35.0f, ClientScopeHelper.getOpticModelFov(gun));
        ExampleHost.command("pip fov 20");
        assertEquals(20.0f, ClientScopeHelper.getOpticModelFov(gun));
    }

    @Test
    void pipRendersInOpticModeAboveLowPowerOrForLpvo() {
        ItemStack fixed = ExampleHost.gunWith(ExampleHost.FIXED_SCOPE);
        // At zoom number 0 the fixed scope is in view 1 and draws no PiP; number 1 selects view 2,
        // which does.
        assertFalse(ClientScopeHelper.shouldRenderPip(fixed));
        ExampleHost.setZoomNumber(fixed, 1);
        assertTrue(ClientScopeHelper.shouldRenderPip(fixed));

        // A 1.2x top zoom gets no PiP until the held stack is made an LPVO with that range.
        assertFalse(ClientScopeHelper.shouldRenderPip(ExampleHost.gunWith(LOW_POWER)));
        ItemStack lowPowerLpvo = ExampleHost.gunWith(LOW_POWER);
        ExampleHost.hold(lowPowerLpvo);
        ExampleHost.command("pip lpvo enable 1 1.2");
        assertTrue(ClientScopeHelper.shouldRenderPip(lowPowerLpvo));
    }

    @Test
    void baseZoomsComeFromZoomOrFromViewFovs() {
        float[] zooms = ClientScopeAccess.getBaseZooms(ExampleHost.LPVO_SCOPE);
        assertArrayEquals(new float[]{1.0f, 6.0f}, zooms);
        // Changing the returned array does not change what later calls return.
        zooms[0] = 9.0f;
        assertEquals(1.0f, ClientScopeAccess.getBaseZooms(ExampleHost.LPVO_SCOPE)[0]);

        float[] fromFov = ClientScopeAccess.getBaseZooms(FOV_BOUNDS);
        // Zooms from view FOVs: 70 gives 1.0 and 20 gives 3.971, which is tan(35°) / tan(10°) =
        // 0.7002 / 0.1763; the 1-degree view also gives 1.0.
        assertEquals(1.0f, fromFov[0]);
        assertEquals(1.0f, fromFov[1]);
        assertEquals(3.971f, fromFov[2], 0.001f);

        assertNull(ClientScopeAccess.getBaseZooms(ResourceLocation.parse("tacz:unknown")));
        assertFalse(ClientScopeAccess.isClientOpticScope(ExampleHost.RED_DOT));
    }
}
