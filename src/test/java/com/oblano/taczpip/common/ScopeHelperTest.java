/*
 * Checks how ScopeHelper resolves optic values: per-step zoom from the pip tag, an LPVO range
 * derived from a scope's zoom list, the LPVO and optic-scale settings, base zooms, and where the
 * pip tag is stored. Each test writes a tag or config entry, then reads back through the helper to
 * show whether the item tag, the config or a default wins.
 */
package com.oblano.taczpip.common;

import static com.oblano.taczpip.TestHost.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.oblano.taczpip.config.LpvoConfig;
import com.oblano.taczpip.example.ExampleHost;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.client.resource.index.ClientAttachmentIndex;
import com.tacz.guns.resource.index.CommonAttachmentIndex;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The item tag, then the config, then a derived or fixed default. */
class ScopeHelperTest {
    private static final ResourceLocation SERVER_ONLY = ResourceLocation.parse("tacz:scope_server_only");

    @BeforeEach
    void setUp() {
        fresh(true);
        // With no client index, this scope lets the base-zoom test fall past the client layer.
        TimelessAPI.registerAttachment(SERVER_ONLY, new CommonAttachmentIndex(AttachmentType.SCOPE), null);
    }

    private static ItemStack gunWithZooms(String id, float... zooms) {
        ResourceLocation scope = ResourceLocation.parse(id);
        TimelessAPI.registerAttachment(scope, new CommonAttachmentIndex(AttachmentType.SCOPE),
                new ClientAttachmentIndex(true, zooms, null, null));
        return ExampleHost.gunWith(scope);
    }

    private static CompoundTag tag(String... keysAndValues) {
        CompoundTag tag = new CompoundTag();
        // Values are read from key, value pairs and stored as floats. An odd count throws at
        // keysAndValues[i + 1], and a value that is not a number throws from parseFloat.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            tag.putFloat(keysAndValues[i], Float.parseFloat(keysAndValues[i + 1]));
        }
        return tag;
    }

    @Test
    void effectiveZoomTakesStepKeysOverAllKeysAndWrapsTheIndex() {
        ScopeHelper.setPipOpticsTag(held(), tag("ZoomAll", "6", "Zoom_0", "5", "Offset_0", "-0.5", "OffsetAll", "1"));

        // Step keys win over the All keys. Step 0 is Zoom_0 5 plus Offset_0 -0.5, giving 4.5. Step
        // 1 has no keys of its own, so it is ZoomAll 6 plus OffsetAll 1, giving 7.
        assertEquals(4.5f, ScopeHelper.getEffectiveZoomForIndex(held(), 0));
        assertEquals(7.0f, ScopeHelper.getEffectiveZoomForIndex(held(), 1));
        // The held gun has two base zooms, {1, 6} in the base-zoom test, so index 3 wraps to 1 and
        // -2 wraps to 0.
        assertEquals(7.0f, ScopeHelper.getEffectiveZoomForIndex(held(), 3));
        assertEquals(4.5f, ScopeHelper.getEffectiveZoomForIndex(held(), -2));
        assertEquals(6.0f, ScopeHelper.getEffectiveZoomForIndex(ExampleHost.gunWith(ExampleHost.LPVO_SCOPE), 1));
    }

    @Test
    void autoLpvoRangeSnapsAndRounds() {
        // The order of the zoom list does not matter. A lowest zoom of 1.3 comes out as 1.0, while
        // 1.5 stays as it is. The highest zoom keeps one decimal: 4.46 gives 4.5, 4.44 gives 4.4
        // and 8.04 gives 8.0. A single 1.5 zoom gives a range of 1 to 2.
        assertArrayEquals(new float[]{1.0f, 4.5f}, ScopeHelper.getAutoLpvoRange(gunWithZooms("tacz:a", 4.46f, 1.3f)));
        assertArrayEquals(new float[]{1.5f, 4.4f}, ScopeHelper.getAutoLpvoRange(gunWithZooms("tacz:b", 1.5f, 4.44f)));
        assertArrayEquals(new float[]{1.0f, 2.0f}, ScopeHelper.getAutoLpvoRange(gunWithZooms("tacz:c", 1.5f)));
        assertArrayEquals(new float[]{1.0f, 8.0f}, ScopeHelper.getAutoLpvoRange(gunWithZooms("tacz:d", 8.04f)));
    }

    @Test
    void lpvoSettingsComeFromTheTagThenTheConfigThenDefaults() {
        ItemStack fixed = ExampleHost.gunWith(ExampleHost.FIXED_SCOPE);
        assertEquals(1.0f, ScopeHelper.getLpvoMinZoom(fixed));
        assertEquals(4.5f, ScopeHelper.getLpvoMaxZoom(fixed));
        assertEquals(3.0f, ScopeHelper.getLpvoClicks(fixed));
        assertEquals(1.25f, ScopeHelper.getLpvoStep(fixed));
        assertEquals(1.85f, ScopeHelper.getOpticScale(fixed));

        // Min, max and clicks now come from this entry, and the optic scale comes from the default
        // of 2.2 set on the next line.
        LpvoConfig.setScopeSetting("tacz:scope_fixed_4x", new LpvoConfig.ScopeSetting(2, 8, 0.5f, 0, 0.03f, 6, false));
        LpvoConfig.setDefaultOpticScale(2.2f);
        assertEquals(2.0f, ScopeHelper.getLpvoMinZoom(fixed));
        assertEquals(8.0f, ScopeHelper.getLpvoMaxZoom(fixed));
        assertEquals(6.0f, ScopeHelper.getLpvoClicks(fixed));
        assertEquals(2.0f, ScopeHelper.getLpvoStep(fixed));
        assertEquals(2.2f, ScopeHelper.getOpticScale(fixed));

        CompoundTag pipTag = tag("OpticScale", "3");
        pipTag.put("LPVO", tag("Max", "9", "Step", "0.5", "Clicks", "2"));
        // The tag has no Min, so min stays at the config's 2, while the tag's Max, Clicks and
        // OpticScale override the config.
        ScopeHelper.setPipOpticsTag(fixed, pipTag);
        assertEquals(2.0f, ScopeHelper.getLpvoMinZoom(fixed));
        assertEquals(9.0f, ScopeHelper.getLpvoMaxZoom(fixed));
        assertEquals(2.0f, ScopeHelper.getLpvoClicks(fixed));
        assertEquals(2.33f, ScopeHelper.getLpvoStep(fixed), 0.01f);
        assertEquals(3.0f, ScopeHelper.getOpticScale(fixed));
    }

    @Test
    void baseZoomsComeFromTheClientIndexTheGunTheConfigThenFourX() {
        assertArrayEquals(new float[]{1.0f, 6.0f}, ScopeHelper.getBaseZooms(held()));
        // SERVER_ONLY has no client zooms, so this 1.2 comes from the gun.
        assertArrayEquals(new float[]{1.2f}, ScopeHelper.getBaseZooms(ExampleHost.gunWith(SERVER_ONLY)));

        ItemStack looseScope = ExampleHost.ATTACHMENT_ITEM.create(SERVER_ONLY);
        // A loose item with neither client zooms nor a config entry falls back to a single 4x
        // zoom. Once the config gives a min and max, they replace it.
        assertArrayEquals(new float[]{4.0f}, ScopeHelper.getBaseZooms(looseScope));
        LpvoConfig.setScope("tacz:scope_server_only", 2.0f, 5.0f, 1.0f);
        assertArrayEquals(new float[]{2.0f, 5.0f}, ScopeHelper.getBaseZooms(looseScope));
    }

    @Test
    void pipTagLivesInTheScopeTagOnGunsAndInCustomDataOnOtherItems() {
        ItemStack loose = ExampleHost.ATTACHMENT_ITEM.create(ExampleHost.LPVO_SCOPE);
        ScopeHelper.setPipOpticsTag(loose, tag("ZoomAll", "3"));
        assertEquals(3.0f, ScopeHelper.getPipOpticsTag(loose).getFloat("ZoomAll"));
        ScopeHelper.clearPipOpticsTag(loose);
        assertEquals(null, ScopeHelper.getPipOpticsTag(loose));

        ScopeHelper.setPipOpticsTag(held(), tag("ZoomAll", "4"));
        // On a gun the tag sits under PipOptics inside the scope attachment's tag, not on the gun
        // stack itself.
        CompoundTag scope = ExampleHost.GUN_ITEM.getAttachmentTag(held(), AttachmentType.SCOPE);
        assertEquals(4.0f, scope.getCompound("PipOptics").getFloat("ZoomAll"));
    }
}
