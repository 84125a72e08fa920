/*
 * Finds which scope attachment a held gun or attachment item carries and derives its zoom and LPVO
 * settings. Per-item overrides live in a PipOptics compound: on guns it sits inside the scope
 * attachment tag, on other items in custom data, and the get, set and clear helpers keep to that
 * split. Each setting is taken from the first source that has it: the item's PipOptics tag, then
 * the LpvoConfig entry for the scope id, then a value derived from the base zoom levels or a
 * constant. Base zoom levels come from the client scope index, the gun's aiming zoom, the config
 * range or 4x, in that order.
 */
package com.oblano.taczpip.common;

import com.oblano.taczpip.client.ClientScopeAccess;
import com.oblano.taczpip.config.LpvoConfig;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IAttachment;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.api.item.nbt.AttachmentItemDataAccessor;
import com.tacz.guns.resource.index.CommonAttachmentIndex;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.fml.loading.FMLEnvironment;

public class ScopeHelper {

    /**
     * Gets the resource location of the attached scope attachment on a held item.
     * Returns null if no scope is attached or the item is not a valid gun or attachment.
     */
    public static ResourceLocation getScopeId(ItemStack heldItem) {
        // On a gun, an installed scope wins; a missing one, "minecraft:empty" or an id with an
        // empty path falls back to the gun's built-in scope. An attachment item returns its own id
        // only if it is a scope. Every other item gives null.
        if (heldItem == null || heldItem.isEmpty()) return null;

        if (heldItem.getItem() instanceof IGun gun) {
            ResourceLocation attachmentId = gun.getAttachmentId(heldItem, AttachmentType.SCOPE);
            if (attachmentId == null || attachmentId.toString().equals("minecraft:empty") || attachmentId.getPath().isEmpty()) {
                attachmentId = gun.getBuiltInAttachmentId(heldItem, AttachmentType.SCOPE);
            }
            if (attachmentId == null || attachmentId.toString().equals("minecraft:empty") || attachmentId.getPath().isEmpty()) {
                return null;
            }
            return attachmentId;
        } else if (heldItem.getItem() instanceof IAttachment attachment) {
            if (attachment.getType(heldItem) == AttachmentType.SCOPE) {
                return attachment.getAttachmentId(heldItem);
            }
        }
        return null;
    }

    /**
     * Determines if the scope on the given item is an optic scope.
     */
    public static boolean isOpticScope(ItemStack heldItem) {
        ResourceLocation attachmentId = getScopeId(heldItem);
        if (attachmentId == null || attachmentId.toString().equals("minecraft:empty") || attachmentId.getPath().isEmpty()) {
            return false;
        }

        // Query the client-side scope index on client environments first,
        // falling back to the common attachment index.
        if (FMLEnvironment.dist.isClient()) {
            Boolean clientResult = ClientScopeAccess.isClientOpticScope(attachmentId);
            if (clientResult != null) {
                return clientResult;
            }
        }

        Optional<CommonAttachmentIndex> commonOpt = TimelessAPI.getCommonAttachmentIndex(attachmentId);
        if (commonOpt.isPresent()) {
            return commonOpt.get().getType() == AttachmentType.SCOPE;
        }

        // Fall back to a name check when the attachment index has no entry
        return attachmentId.getPath().toLowerCase(Locale.ROOT).contains("scope");
    }

    /**
     * Reads the currently active zoom index of the scope, falling back to 0.
     */
    public static int getActiveZoomIndex(ItemStack heldItem) {
        if (heldItem == null || heldItem.isEmpty()) return 0;
        if (heldItem.getItem() instanceof IGun gun) {
            // On guns the zoom number is read from the scope attachment tag. A gun with no such
            // tag, or any other item, gives index 0.
            CompoundTag attachmentTag = gun.getAttachmentTag(heldItem, AttachmentType.SCOPE);
            if (attachmentTag != null) {
                return AttachmentItemDataAccessor.getZoomNumberFromTag(attachmentTag);
            }
        } else if (heldItem.getItem() instanceof IAttachment attachment) {
            return attachment.getZoomNumber(heldItem);
        }
        return 0;
    }

    public static float[] getBaseZooms(ItemStack heldItem) {
        ResourceLocation scopeId = getScopeId(heldItem);

        // 1. Read the client-side scope zoom levels first
        if (scopeId != null && FMLEnvironment.dist.isClient()) {
            // An empty client array counts as missing and falls through to the next source.
            float[] clientZooms = ClientScopeAccess.getBaseZooms(scopeId);
            if (clientZooms != null && clientZooms.length > 0) {
                return clientZooms;
            }
        }

        // 2. Query the gun's current aiming zoom
        if (heldItem != null && heldItem.getItem() instanceof IGun gun) {
            try {
                // Any error here is ignored and the next source is tried. Only a positive zoom is
                // used.
                float dynamicZoom = gun.getAimingZoom(heldItem);
                if (dynamicZoom > 0) {
                    return new float[]{dynamicZoom};
                }
            } catch (Throwable ignored) {
            }
        }

        // 3. Otherwise use the configured scope setting
        if (scopeId != null && LpvoConfig.hasSetting(scopeId)) {
            LpvoConfig.ScopeSetting setting = LpvoConfig.getSetting(scopeId);
            // A configured scope yields a two-level array [min, max], which getAutoLpvoRange then
            // reads as its range.
            return new float[]{setting.min, setting.max};
        }

        // Every path returns at least one element.
        return new float[]{4.0f};
    }

    /**
     * Reads the `PipOptics` compound tag from an attached scope's attachment tag or custom data.
     */
    public static CompoundTag getPipOpticsTag(ItemStack heldItem) {
        if (heldItem == null || heldItem.isEmpty()) return null;
        if (heldItem.getItem() instanceof IGun gun) {
            CompoundTag scopeTag = gun.getAttachmentTag(heldItem, AttachmentType.SCOPE);
            // On guns PipOptics lives in the scope attachment tag; on other items it lives in custom
            // data.
            if (scopeTag != null && scopeTag.contains("PipOptics", Tag.TAG_COMPOUND)) {
                return scopeTag.getCompound("PipOptics");
            }
        } else {
            CustomData customData = heldItem.get(DataComponents.CUSTOM_DATA);
            if (customData != null && customData.contains("PipOptics")) {
                // For non-gun items the compound comes from a copy of the custom data, so editing
                // it does not change the stack until setPipOpticsTag writes it back.
                return customData.copyTag().getCompound("PipOptics");
            }
        }
        return null;
    }

    /**
     * Returns the existing `PipOptics` compound tag, or a new empty tag if the item has none.
     */
    public static CompoundTag getOrCreatePipOpticsTag(ItemStack heldItem) {
        CompoundTag tag = getPipOpticsTag(heldItem);
        if (tag != null) {
            return tag;
        }
        // The new tag is not attached to the item; the caller has to pass it to setPipOpticsTag.
        return new CompoundTag();
    }

    /**
     * Writes the updated `PipOptics` tags directly back to the item stack.
     */
    public static void setPipOpticsTag(ItemStack heldItem, CompoundTag pipOptics) {
        if (heldItem == null || heldItem.isEmpty()) return;
        if (heldItem.getItem() instanceof IGun gun) {
            CompoundTag scopeTag = gun.getAttachmentTag(heldItem, AttachmentType.SCOPE);
            if (scopeTag != null) {
                // A copy is stored, so later edits to the caller's tag do not reach the item. A
                // gun with no scope attachment tag stores nothing.
                scopeTag.put("PipOptics", pipOptics.copy());
                gun.setAttachmentTag(heldItem, AttachmentType.SCOPE, scopeTag);
            }
            // Any PipOptics left in a gun's custom data is removed, so that only the attachment
            // copy remains.
            CustomData customData = heldItem.get(DataComponents.CUSTOM_DATA);
            if (customData != null && customData.contains("PipOptics")) {
                CustomData.update(DataComponents.CUSTOM_DATA, heldItem, tag -> tag.remove("PipOptics"));
            }
        } else {
            CustomData.update(DataComponents.CUSTOM_DATA, heldItem, tag -> tag.put("PipOptics", pipOptics.copy()));
        }
    }

    /**
     * Removes any custom `PipOptics` settings from the attached scope tags or custom data.
     */
    public static void clearPipOpticsTag(ItemStack heldItem) {
        if (heldItem == null || heldItem.isEmpty()) return;
        if (heldItem.getItem() instanceof IGun gun) {
            CompoundTag scopeTag = gun.getAttachmentTag(heldItem, AttachmentType.SCOPE);
            if (scopeTag != null) {
                scopeTag.remove("PipOptics");
                gun.setAttachmentTag(heldItem, AttachmentType.SCOPE, scopeTag);
            }
        }
        // Custom data is cleared for every item type, guns included, so both places are emptied.
        CustomData customData = heldItem.get(DataComponents.CUSTOM_DATA);
        if (customData != null && customData.contains("PipOptics")) {
            CustomData.update(DataComponents.CUSTOM_DATA, heldItem, tag -> tag.remove("PipOptics"));
        }
    }

    /**
     * Re-calculates the effective magnification at a specific zoom level index, applying saved PipOptics custom parameters.
     */
    public static float getEffectiveZoomForIndex(ItemStack heldItem, int index) {
        float[] baseZooms = getBaseZooms(heldItem);
        // floorMod wraps out-of-range indices. With two base zooms, index 5 maps to 1 and index -1
        // also maps to 1.
        int safeIndex = baseZooms.length > 0 ? Math.floorMod(index, baseZooms.length) : 0;
        float baseZoom = baseZooms.length > 0 ? baseZooms[safeIndex] : 4.0f;

        CompoundTag pipTag = getPipOpticsTag(heldItem);
        if (pipTag != null) {
            float result = baseZoom;
            // A per-index key beats its "All" variant, and the offset is added after any override.
            // Example: base 4, ZoomAll 6, Offset_0 -0.5 gives 5.5.
            if (pipTag.contains("Zoom_" + safeIndex, Tag.TAG_FLOAT)) {
                result = pipTag.getFloat("Zoom_" + safeIndex);
            } else if (pipTag.contains("ZoomAll", Tag.TAG_FLOAT)) {
                result = pipTag.getFloat("ZoomAll");
            }

            float offset = 0.0f;
            if (pipTag.contains("Offset_" + safeIndex, Tag.TAG_FLOAT)) {
                offset = pipTag.getFloat("Offset_" + safeIndex);
            } else if (pipTag.contains("OffsetAll", Tag.TAG_FLOAT)) {
                offset = pipTag.getFloat("OffsetAll");
            }

            result += offset;
            return result;
        }

        return baseZoom;
    }

    public static boolean isLpvo(ItemStack heldItem) {
        // A non-optic never counts as LPVO, even when its tag says Enabled.
        if (!isOpticScope(heldItem)) return false;
        CompoundTag pipTag = getPipOpticsTag(heldItem);
        // A per-item LPVO flag overrides the configured setting
        if (pipTag != null && pipTag.contains("LPVO", Tag.TAG_COMPOUND)) {
            CompoundTag lpvoTag = pipTag.getCompound("LPVO");
            // putBoolean stores a byte, which is why the type is checked as TAG_BYTE.
            if (lpvoTag.contains("Enabled", Tag.TAG_BYTE)) {
                return lpvoTag.getBoolean("Enabled");
            }
        }
        ResourceLocation scopeId = getScopeId(heldItem);
        return LpvoConfig.isLpvo(scopeId);
    }

    public static float[] getAutoLpvoRange(ItemStack heldItem) {
        float[] baseZooms = getBaseZooms(heldItem);
        // Only the first two base zooms are used, in either order. Example: [4.37, 1.2] gives min
        // 1.0, since 1.2 ≤ 1.35, and max round(43.7) / 10 = 4.4.
        if (baseZooms != null && baseZooms.length >= 2) {
            float s1 = baseZooms[0];
            float s2 = baseZooms[1];
            float rawMin = Math.min(s1, s2);
            float rawMax = Math.max(s1, s2);

            // Snap near-1x readings to exactly 1.0x, otherwise round to one decimal
            float autoMin = (rawMin <= 1.35f) ? 1.0f : (float) (Math.round(rawMin * 10.0) / 10.0);
            float autoMax = (float) (Math.round(rawMax * 10.0) / 10.0);

            return new float[]{autoMin, autoMax};
        }
        if (baseZooms != null && baseZooms.length == 1) {
            // One level yields a range from 1x up to at least 2x. Example: [1.5] gives [1.0, 2.0]
            // and [3.14] gives [1.0, 3.1].
            float max = Math.max(2.0f, baseZooms[0]);
            return new float[]{1.0f, (float) (Math.round(max * 10.0) / 10.0)};
        }
        // Used for a null or empty array.
        return new float[]{1.0f, 6.0f};
    }

    /**
     * Tag, then config, then the auto range; getLpvoMaxZoom and getLpvoClicks follow the same
     * order.
     */
    public static float getLpvoMinZoom(ItemStack heldItem) {
        CompoundTag pipTag = getPipOpticsTag(heldItem);
        // Read custom LPVO tag min values
        if (pipTag != null && pipTag.contains("LPVO", Tag.TAG_COMPOUND)) {
            CompoundTag lpvoTag = pipTag.getCompound("LPVO");
            if (lpvoTag.contains("Min", Tag.TAG_FLOAT)) {
                return lpvoTag.getFloat("Min");
            }
        }
        ResourceLocation scopeId = getScopeId(heldItem);
        if (LpvoConfig.hasSetting(scopeId)) {
            return LpvoConfig.getSetting(scopeId).min;
        }
        return getAutoLpvoRange(heldItem)[0];
    }

    public static float getLpvoMaxZoom(ItemStack heldItem) {
        CompoundTag pipTag = getPipOpticsTag(heldItem);
        if (pipTag != null && pipTag.contains("LPVO", Tag.TAG_COMPOUND)) {
            CompoundTag lpvoTag = pipTag.getCompound("LPVO");
            if (lpvoTag.contains("Max", Tag.TAG_FLOAT)) {
                return lpvoTag.getFloat("Max");
            }
        }
        ResourceLocation scopeId = getScopeId(heldItem);
        if (LpvoConfig.hasSetting(scopeId)) {
            return LpvoConfig.getSetting(scopeId).max;
        }
        return getAutoLpvoRange(heldItem)[1];
    }

    public static float getLpvoClicks(ItemStack heldItem) {
        CompoundTag pipTag = getPipOpticsTag(heldItem);
        if (pipTag != null && pipTag.contains("LPVO", Tag.TAG_COMPOUND)) {
            CompoundTag lpvoTag = pipTag.getCompound("LPVO");
            if (lpvoTag.contains("Clicks", Tag.TAG_FLOAT)) {
                return lpvoTag.getFloat("Clicks");
            }
        }
        ResourceLocation scopeId = getScopeId(heldItem);
        if (LpvoConfig.hasSetting(scopeId)) {
            return LpvoConfig.getSetting(scopeId).clicks;
        }
        // Default used when neither the tag nor the config has a click count.
        return 3.0f;
    }

    public static float getOpticScale(ItemStack heldItem) {
        CompoundTag pipTag = getPipOpticsTag(heldItem);
        if (pipTag != null && pipTag.contains("OpticScale", Tag.TAG_FLOAT)) {
            return pipTag.getFloat("OpticScale");
        }
        ResourceLocation scopeId = getScopeId(heldItem);
        if (LpvoConfig.hasSetting(scopeId)) {
            // A configured scale of 0.05 or less counts as unset and falls through to the global
            // default. A tag value is used as stored, with no such check.
            float scale = LpvoConfig.getSetting(scopeId).opticScale;
            if (scale > 0.05f) return scale;
        }
        return LpvoConfig.getDefaultOpticScale();
    }

    public static float getLpvoStep(ItemStack heldItem) {
        CompoundTag pipTag = getPipOpticsTag(heldItem);
        // Support LPVO step properties
        if (pipTag != null && pipTag.contains("LPVO", Tag.TAG_COMPOUND)) {
            CompoundTag lpvoTag = pipTag.getCompound("LPVO");
            if (lpvoTag.contains("Step", Tag.TAG_FLOAT)) {
                float s = lpvoTag.getFloat("Step");
                // Stored and configured steps of 0.8 or less are ignored, so a 0.5 step written by
                // the admin screen falls through.
                if (s > 0.8f) return s;
            }
        }
        ResourceLocation scopeId = getScopeId(heldItem);
        if (LpvoConfig.hasSetting(scopeId)) {
            float configuredStep = LpvoConfig.getSetting(scopeId).step;
            if (configuredStep > 0.8f) {
                return configuredStep;
            }
        }

        // Default step logic
        float min = getLpvoMinZoom(heldItem);
        float max = getLpvoMaxZoom(heldItem);
        // Always divides the range by 3, whatever the click count, with a 1.25 floor. Example: 1–6
        // gives 5 / 3 ≈ 1.67, and 1–4 gives 1.0, which is raised to 1.25.
        return Math.max(1.25f, (max - min) / 3.0f);
    }
}
