/*
 * Temporarily switches off the Entity Culling mod through reflection so that entities are not
 * hidden during PiP rendering, without a compile-time dependency on that mod. ensureInit resolves,
 * once, the mod's static enabled flag and the skipEntityCulling field on its config object; any
 * lookup failure leaves the remaining handles null, and later calls skip whatever is null. Callers
 * pair suppressEntityCulling, which saves the previous values in a SuppressionState and flips
 * them, with restoreEntityCulling, which writes those values back. The two calls must bracket the
 * render in that order.
 */
package com.oblano.taczpip.client;

import java.lang.reflect.Field;

/**
 * Soft compatibility wrapper for Entity Culling.
 * Reflects EntityCullingVersionlessBase.enabled and EntityCullingModBase.config.skipEntityCulling.
 */
public class EntityCullingCompat {
    private static boolean initialized = false;
    private static Class<?> versionlessClass = null;
    private static Field enabledField = null;
    private static Object modBaseInstance = null;
    private static Field configField = null;
    private static Field skipEntityCullingField = null;

    private static void ensureInit() {
        if (initialized) return;
        // The flag is set before the lookups, so a missing mod costs one failed attempt rather
        // than one per frame.
        initialized = true;
        try {
            versionlessClass = Class.forName("dev.tr7zw.entityculling.versionless.EntityCullingVersionlessBase");
            enabledField = versionlessClass.getField("enabled");

            Class<?> modBaseClass = Class.forName("dev.tr7zw.entityculling.EntityCullingModBase");
            // The mod's singleton is read from a static field. If it is null, the config handles
            // stay null and only the enabled flag is used.
            modBaseInstance = modBaseClass.getField("instance").get(null);
            if (modBaseInstance != null) {
                configField = modBaseClass.getField("config");
                Object cfg = configField.get(modBaseInstance);
                if (cfg != null) {
                    // The field is looked up on the config object's runtime class, because the
                    // config type is only known through reflection.
                    skipEntityCullingField = cfg.getClass().getField("skipEntityCulling");
                }
            }
        } catch (Throwable ignored) {
            // Entity Culling not installed, fail gracefully
        }
    }

    public static class SuppressionState {
        /**
         * These defaults are what restore writes back if suppression never read the real values,
         * for example after an exception part-way through.
         */
        public boolean prevEnabled = true;
        public boolean prevSkip = false;
    }

    /**
     * Suppresses entity culling to allow rendering all loaded entities during PiP
     * rendering, then returns state for restoration.
     */
    public static SuppressionState suppressEntityCulling() {
        ensureInit();
        SuppressionState state = new SuppressionState();
        try {
            if (enabledField != null) {
                // The current value is read before overwriting it, so restore returns the flag to
                // its exact prior state.
                state.prevEnabled = enabledField.getBoolean(null);
                enabledField.setBoolean(null, false); // prevent entity hiding
            }
            if (skipEntityCullingField != null && configField != null && modBaseInstance != null) {
                // The config object is fetched again on each call instead of being cached, so a
                // replaced config instance is still the one changed.
                Object cfg = configField.get(modBaseInstance);
                if (cfg != null) {
                    state.prevSkip = skipEntityCullingField.getBoolean(cfg);
                    skipEntityCullingField.setBoolean(cfg, true); // skip entity culling
                }
            }
        } catch (Throwable ignored) {
        }
        // A state is returned even when nothing was changed, so callers can always pass it to
        // restore.
        return state;
    }

    public static void restoreEntityCulling(SuppressionState state) {
        if (state == null) return;
        try {
            if (enabledField != null) {
                enabledField.setBoolean(null, state.prevEnabled);
            }
            if (skipEntityCullingField != null && configField != null && modBaseInstance != null) {
                Object cfg = configField.get(modBaseInstance);
                if (cfg != null) {
                    skipEntityCullingField.setBoolean(cfg, state.prevSkip);
                }
            }
        } catch (Throwable ignored) {
        }
    }
}
