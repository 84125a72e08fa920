/*
 * Checks LpvoConfig's scope table: loading the JSON file with its general keys and per-scope
 * defaults, keeping the seeded entry when the file is malformed, and saving edits. It also covers
 * a server table that overrides the local one while the client is server-authoritative, and the
 * LPVO check.
 */
package com.oblano.taczpip.config;

import static com.oblano.taczpip.TestHost.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LpvoConfigTest {
    private static final ResourceLocation LPVO = ResourceLocation.parse("tacz:scope_lpvo_1_6");

    @BeforeEach
    void setUp() {
        fresh(true);
    }

    @Test
    void loadReadsGeneralKeysAndFillsScopeDefaults() {
        // scope_a sets no step, clicks or scale, so it takes default_step 2.5, default_optic_scale
        // 2.0 and 3 clicks. With min equal to max it is not an LPVO, yet my_LPVO, also fixed, is
        // expected to be one.
        writeConfig("""
                {"require_alt_key": true, "default_step": 2.5, "default_optic_scale": 2.0, "scope_model_fov": 33,
                 "scopes": {"tacz:scope_a": {"min": 2, "max": 2},
                            "tacz:my_LPVO": {"min": 3, "max": 3},
                            "tacz:scope_b": {"min": 1, "max": 4, "lpvo": false, "clicks": 5},
                            "tacz:not_an_object": 5}}""");

        assertTrue(LpvoConfig.isRequireAltKey());
        assertEquals(33.0f, LpvoConfig.getScopeModelFov());
        Map<String, LpvoConfig.ScopeSetting> scopes = LpvoConfig.getScopes();
        assertEquals(4, scopes.size());
        LpvoConfig.ScopeSetting a = scopes.get("tacz:scope_a");
        assertEquals(2.5f, a.step);
        assertEquals(2.0f, a.opticScale);
        assertEquals(3.0f, a.clicks);
        assertFalse(a.lpvo);
        assertTrue(scopes.get("tacz:my_LPVO").lpvo);
        assertTrue(scopes.get("tacz:scope_b").lpvo);
        assertEquals(5.0f, scopes.get("tacz:scope_b").clicks);
    }

    @Test
    void brokenFileKeepsTheSeededDefault() {
        // The file breaks off in the middle of an array, so the table keeps only the single seeded
        // scope_lpvo_1_6 entry, which is still an LPVO.
        writeConfig("{\"scopes\": [");
        assertEquals(1, LpvoConfig.getScopes().size());
        assertTrue(LpvoConfig.getSetting(LPVO).lpvo);
    }

    @Test
    void setScopeKeepsOtherFieldsAndIsSavedToTheFile() throws Exception {
        // Only min, max and step change, so lpvo and clicks 3 stay from the seeded entry.
        // Reloading from disk shows that the new max of 8 was written.
        LpvoConfig.setScope("tacz:scope_lpvo_1_6", 2.0f, 8.0f, 2.0f);
        LpvoConfig.ScopeSetting s = LpvoConfig.getSetting(LPVO);
        assertTrue(s.lpvo);
        assertEquals(3.0f, s.clicks);

        LpvoConfig.load();
        assertEquals(8.0f, LpvoConfig.getSetting(LPVO).max);
        assertTrue(Files.readString(CONFIG).contains("\"max\": 8.0"));
    }

    @Test
    void serverEntriesWinWhileAuthoritativeAndClearingRestoresLocal() {
        // The server keys are bare paths, and lookups match that path in any namespace, so
        // other:scope_lpvo_1_6 also has a setting.
        LpvoConfig.setServerConfig(Map.of("scope_lpvo_1_6", new LpvoConfig.ScopeSetting(1, 9, 2)));
        assertEquals(9.0f, LpvoConfig.getSetting(LPVO).max);
        assertTrue(LpvoConfig.hasSetting(ResourceLocation.parse("other:scope_lpvo_1_6")));
        assertSame(LpvoConfig.getActiveScopes().get("scope_lpvo_1_6"), LpvoConfig.getSetting(LPVO));

        LpvoConfig.clearServerConfig();
        // Clearing returns to the local table, whose seeded max is 6.
        assertEquals(6.0f, LpvoConfig.getSetting(LPVO).max);

        // A null server table still sets the authoritative flag, and the active table is then the
        // local one.
        LpvoConfig.setServerConfig(null);
        assertTrue(LpvoConfig.isServerAuthoritative());
        assertSame(LpvoConfig.getScopes(), LpvoConfig.getActiveScopes());
    }

    @Test
    void lpvoByEntryOrByPath() {
        LpvoConfig.setScopeSetting("tacz:scope_lpvo_1_6", new LpvoConfig.ScopeSetting(1, 1, 1));
        // The entry's min and max are both 1, yet the scope still counts as an LPVO, while a fixed
        // 4x scope and null do not.
        assertTrue(LpvoConfig.isLpvo(LPVO));
        assertFalse(LpvoConfig.isLpvo(ResourceLocation.parse("tacz:scope_fixed_4x")));
        assertFalse(LpvoConfig.isLpvo(null));
    }
}
