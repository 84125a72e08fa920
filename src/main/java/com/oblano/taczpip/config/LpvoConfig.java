/*
 * Keeps per-scope zoom settings and a few general options in static memory, backed by a JSON file
 * in the game's config directory. load() resets the scope map to one built-in entry and then
 * overlays what the file holds, writing a fresh file when none exists. Every setter changes memory
 * and then calls save(), so the file is rewritten with the whole current state each time. A second
 * map holds settings pushed through setServerConfig; while serverAuthoritative is set, lookups try
 * that map before the local one, and clearServerConfig drops it again.
 */
package com.oblano.taczpip.config;

import com.oblano.taczpip.TaczPipMod;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLPaths;

public class LpvoConfig {
    /**
     * Pretty printing keeps the saved file readable and editable by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * The path is resolved once, when the class is first loaded.
     */
    private static final File CONFIG_FILE = FMLPaths.CONFIGDIR.get().resolve("tacz_pip_lpvo.json").toFile();

    // General Settings
    private static boolean mouseWheelEnabled = true;
    /**
     * General settings start at these values and are only overwritten by load() for keys the file
     * actually contains.
     */
    private static boolean requireAltKey = false;
    /**
     * defaultStep and defaultOpticScale also fill in the step and optic_scale of file entries that
     * omit them, and of the fallback settings built by getSetting.
     */
    private static float defaultStep = 1.5f;
    private static float scopeModelFov = 0.0f;
    private static float defaultOpticScale = 1.85f;

    /**
     * Fields are public and mutable, and getSetting returns the stored instance, so changing a
     * returned setting changes the map without saving it.
     */
    public static class ScopeSetting {
        public float min;
        public float max;
        public float step;
        public float modelFov;
        public float opticScale;
        public float clicks;
        public boolean lpvo;

        public ScopeSetting() {
            // Same values as the built-in LPVO entry in load(), except that lpvo is false.
            this(1.0f, 6.0f, 1.5f, 0.0f, 1.85f, 3.0f, false);
        }

        public ScopeSetting(float min, float max, float step) {
            this(min, max, step, 0.0f, 1.85f, 3.0f, false);
        }

        public ScopeSetting(float min, float max, float step, float modelFov, float opticScale, float clicks, boolean lpvo) {
            this.min = min;
            this.max = max;
            this.step = step;
            this.modelFov = modelFov;
            // An opticScale at or below 0.01 is replaced with 1.85, so 0.0 becomes 1.85; min, max
            // and step are kept exactly as passed.
            this.opticScale = opticScale > 0.01f ? opticScale : 1.85f;
            // A clicks value of zero or less becomes 3.0.
            this.clicks = clicks > 0.0f ? clicks : 3.0f;
            this.lpvo = lpvo;
        }
    }

    /**
     * Keys may be a full id such as "tacz:scope_lpvo_1_6" or a bare path; the lookups below try
     * both forms.
     */
    private static final Map<String, ScopeSetting> SCOPES = new HashMap<>();
    private static final Map<String, ScopeSetting> SERVER_SCOPES = new HashMap<>();
    /**
     * Decides whether SERVER_SCOPES is consulted at all by getSetting, hasSetting and
     * getActiveScopes.
     */
    private static boolean serverAuthoritative = false;

    public static void init() {
        load();
    }

    /**
     * putAll copies the map's entries, but the ScopeSetting objects are shared with the caller's
     * map.
     */
    public static void setServerConfig(Map<String, ScopeSetting> scopes) {
        SERVER_SCOPES.clear();
        if (scopes != null) {
            SERVER_SCOPES.putAll(scopes);
        }
        // A null map still turns authoritative mode on, with an empty server map.
        serverAuthoritative = true;
        TaczPipMod.LOGGER.info("[TACZ-PiP] Received server authoritative config for {} scopes.", SERVER_SCOPES.size());
    }

    public static void clearServerConfig() {
        SERVER_SCOPES.clear();
        serverAuthoritative = false;
        TaczPipMod.LOGGER.info("[TACZ-PiP] Cleared server authoritative scope configs.");
    }

    public static boolean isServerAuthoritative() {
        return serverAuthoritative;
    }

    public static void load() {
        // Clearing first means entries deleted from the file vanish on reload, while general
        // settings keep their old values when their keys are absent.
        SCOPES.clear();
        // Default fallback
        SCOPES.put("tacz:scope_lpvo_1_6", new ScopeSetting(1.0f, 6.0f, 1.5f, 0.0f, 1.85f, 3.0f, true));

        // With no file, save() writes the built-in entry plus the current general settings and
        // nothing more is read.
        if (!CONFIG_FILE.exists()) {
            save(); // Generate initial config
            return;
        }

        try (FileReader reader = new FileReader(CONFIG_FILE, StandardCharsets.UTF_8)) {
            // A root that is not a JSON object makes getAsJsonObject throw, which lands in the
            // catch below.
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();

            if (root.has("mouse_wheel_enabled")) {
                mouseWheelEnabled = root.get("mouse_wheel_enabled").getAsBoolean();
            }
            if (root.has("require_alt_key")) {
                requireAltKey = root.get("require_alt_key").getAsBoolean();
            }
            // default_step is read before the scopes, so the file's value already applies to scope
            // entries that omit step.
            if (root.has("default_step")) {
                defaultStep = root.get("default_step").getAsFloat();
            }
            if (root.has("scope_model_fov")) {
                scopeModelFov = root.get("scope_model_fov").getAsFloat();
            }
            if (root.has("default_optic_scale")) {
                defaultOpticScale = root.get("default_optic_scale").getAsFloat();
            }

            // A scopes value that is not an object is ignored, and inside it any entry that is not
            // an object is skipped.
            if (root.has("scopes") && root.get("scopes").isJsonObject()) {
                JsonObject scopesObj = root.getAsJsonObject("scopes");
                for (Map.Entry<String, JsonElement> entry : scopesObj.entrySet()) {
                    if (entry.getValue().isJsonObject()) {
                        JsonObject obj = entry.getValue().getAsJsonObject();

                        float min = obj.has("min") ? obj.get("min").getAsFloat() : 1.0f;
                        float max = obj.has("max") ? obj.get("max").getAsFloat() : 6.0f;
                        float step = obj.has("step") ? obj.get("step").getAsFloat() : defaultStep;
                        float modelFov = obj.has("model_fov") ? obj.get("model_fov").getAsFloat() : 0.0f;
                        float opticScale = obj.has("optic_scale") ? obj.get("optic_scale").getAsFloat() : defaultOpticScale;
                        float clicks = obj.has("clicks") ? obj.get("clicks").getAsFloat() : 3.0f;
                        boolean lpvo = obj.has("lpvo") ? obj.get("lpvo").getAsBoolean() : false;

                        // lpvo is forced on when the key contains "lpvo" in any case or when min
                        // differs from max; {"min":1,"max":4} becomes an LPVO, while
                        // {"min":4,"max":4} under "tacz:acog" stays false unless the file says
                        // otherwise.
                        if (!lpvo && (entry.getKey().toLowerCase(Locale.ROOT).contains("lpvo") || min != max)) {
                            lpvo = true;
                        }
                        // A file entry keyed "tacz:scope_lpvo_1_6" replaces the built-in default.
                        SCOPES.put(entry.getKey(), new ScopeSetting(min, max, step, modelFov, opticScale, clicks, lpvo));
                    }
                }
            }
            TaczPipMod.LOGGER.info("[TACZ-PiP] Loaded {} scope definitions from config.", SCOPES.size());

        } catch (Throwable t) {
            TaczPipMod.LOGGER.error("[TACZ-PiP] Failed to load tacz_pip_lpvo.json config: {}", t.getMessage());
        }
    }

    public static void save() {
        try {
            JsonObject root = new JsonObject();
            root.addProperty("mouse_wheel_enabled", mouseWheelEnabled);
            root.addProperty("require_alt_key", requireAltKey);
            root.addProperty("default_step", defaultStep);
            root.addProperty("scope_model_fov", scopeModelFov);
            root.addProperty("default_optic_scale", defaultOpticScale);

            JsonObject scopesObj = new JsonObject();
            // Only the local map is written; server-supplied settings never reach the file.
            for (Map.Entry<String, ScopeSetting> entry : SCOPES.entrySet()) {
                JsonObject item = new JsonObject();
                item.addProperty("min", entry.getValue().min);
                item.addProperty("max", entry.getValue().max);
                item.addProperty("step", entry.getValue().step);
                item.addProperty("model_fov", entry.getValue().modelFov);
                item.addProperty("optic_scale", entry.getValue().opticScale);
                item.addProperty("clicks", entry.getValue().clicks);
                item.addProperty("lpvo", entry.getValue().lpvo);
                scopesObj.add(entry.getKey(), item);
            }
            root.add("scopes", scopesObj);

            // Missing parent directories are created before writing.
            if (CONFIG_FILE.getParentFile() != null) {
                CONFIG_FILE.getParentFile().mkdirs();
            }

            // FileWriter truncates the existing file, so the whole file is replaced on each save.
            try (FileWriter writer = new FileWriter(CONFIG_FILE, StandardCharsets.UTF_8)) {
                GSON.toJson(root, writer);
            }
        } catch (Throwable t) {
            TaczPipMod.LOGGER.error("[TACZ-PiP] Failed to save tacz_pip_lpvo.json config: {}", t.getMessage());
        }
    }

    /**
     * Returns true if the given scope ID is configured as an LPVO zoom scope
     * or its path contains "lpvo".
     */
    public static boolean isLpvo(ResourceLocation scopeId) {
        // With a null id the answer is false.
        if (scopeId == null) return false;
        ScopeSetting setting = getSetting(scopeId);
        // getSetting falls back to a setting with lpvo false, so an unknown scope is an LPVO here
        // only through the path check below.
        if (setting != null && setting.lpvo) return true;
        // Only the path is checked, so "tacz:scope_lpvo_1_6" matches through "scope_lpvo_1_6"
        // whatever its namespace.
        String path = scopeId.getPath().toLowerCase(Locale.ROOT);
        return path.contains("lpvo");
    }

    /**
     * Returns true if the given scope ID has a configuration entry.
     */
    public static boolean hasSetting(ResourceLocation scopeId) {
        if (scopeId == null) return false;
        // The local map is still checked afterwards, so the answer is true when either map has the
        // id or path.
        if (serverAuthoritative) {
            if (SERVER_SCOPES.containsKey(scopeId.toString()) || SERVER_SCOPES.containsKey(scopeId.getPath())) {
                return true;
            }
        }
        return SCOPES.containsKey(scopeId.toString()) || SCOPES.containsKey(scopeId.getPath());
    }

    /**
     * Gets the specific zoom configuration settings for a given scope ID.
     */
    public static ScopeSetting getSetting(ResourceLocation scopeId) {
        // A null id gets a fresh default object that is not stored anywhere.
        if (scopeId == null) return new ScopeSetting(1.0f, 6.0f, defaultStep, 0.0f, defaultOpticScale, 3.0f, false);

        String idStr = scopeId.toString();
        String path = scopeId.getPath();

        // Check server config first if authoritative
        if (serverAuthoritative) {
            // Lookup order is server full id, server path, local full id, then local path; the
            // first match wins.
            if (SERVER_SCOPES.containsKey(idStr)) {
                return SERVER_SCOPES.get(idStr);
            }
            if (SERVER_SCOPES.containsKey(path)) {
                return SERVER_SCOPES.get(path);
            }
        }

        if (SCOPES.containsKey(idStr)) {
            return SCOPES.get(idStr);
        }
        // Reached only when no map knows the id; the default built below is new on every call, so
        // edits to it are lost.
        if (SCOPES.containsKey(path)) {
            return SCOPES.get(path);
        }

        // Generate fallback direct optic dynamic configuration on the fly
        return new ScopeSetting(1.0f, 6.0f, defaultStep, 0.0f, defaultOpticScale, 3.0f, false);
    }

    /**
     * Sets custom zoom ranges for the scope.
     */
    public static void setScope(String scopeId, float min, float max, float step) {
        // getOrDefault only uses the local map with the exact key, and an existing entry keeps its
        // modelFov, opticScale, clicks and lpvo while a new one gets the three-argument defaults
        // with lpvo false.
        ScopeSetting current = SCOPES.getOrDefault(scopeId, new ScopeSetting(min, max, step));
        current.min = min;
        current.max = max;
        current.step = step;
        SCOPES.put(scopeId, current);
        save();
    }

    /**
     * Sets custom zoom ranges for the scope using full ScopeSetting object.
     */
    public static void setScopeSetting(String scopeId, ScopeSetting setting) {
        // The given object is stored as is, so later changes to it show up in the map.
        SCOPES.put(scopeId, setting);
        save();
    }

    /**
     * Removes a custom scope configuration from the config file.
     */
    public static void removeScope(String scopeId) {
        // Removing the built-in key only lasts until the next load() when the file lacks it, since
        // load() puts it back first.
        SCOPES.remove(scopeId);
        save();
    }

    public static boolean isMouseWheelEnabled() {
        return mouseWheelEnabled;
    }

    public static void setMouseWheelEnabled(boolean enabled) {
        mouseWheelEnabled = enabled;
        save();
    }

    public static boolean isRequireAltKey() {
        return requireAltKey;
    }

    public static void setRequireAltKey(boolean require) {
        requireAltKey = require;
        save();
    }

    public static float getDefaultStep() {
        return defaultStep;
    }

    public static void setDefaultStep(float step) {
        defaultStep = step;
        save();
    }

    public static float getScopeModelFov() {
        return scopeModelFov;
    }

    public static void setScopeModelFov(float fov) {
        scopeModelFov = fov;
        save();
    }

    public static float getDefaultOpticScale() {
        return defaultOpticScale;
    }

    public static void setDefaultOpticScale(float scale) {
        defaultOpticScale = scale;
        save();
    }

    /**
     * The live local map is returned, so changes through it affect lookups but are not saved.
     */
    public static Map<String, ScopeSetting> getScopes() {
        return SCOPES;
    }

    public static Map<String, ScopeSetting> getActiveScopes() {
        // An empty server map falls back to the local map even in authoritative mode.
        if (serverAuthoritative && !SERVER_SCOPES.isEmpty()) {
            return SERVER_SCOPES;
        }
        return SCOPES;
    }
}
