package com.oblano.taczpip.client;

import com.oblano.taczpip.common.ScopeHelper;
import com.oblano.taczpip.config.LpvoConfig;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IAttachment;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.client.resource.GunDisplayInstance;
import com.tacz.guns.client.resource.index.ClientAttachmentIndex;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * Client-specific scope helper: resolves model FOV, view type and zoom factor.
 * Includes view support to distinguish sight and optic modes.
 */
public class ClientScopeHelper extends ScopeHelper {

    // Gun spec lookup (modern API via gun index)

    /**
     * Returns the gun's base ironZoom from the display instance.
     */
    public static float getBaseIronZoom(ItemStack heldItem) {
        if (heldItem == null || heldItem.isEmpty() || !(heldItem.getItem() instanceof IGun)) {
            // Non-guns, or guns without display data, fall back to 1.2x.
            return 1.2F;
        }
        return TimelessAPI.getGunDisplay(heldItem)
                .map(GunDisplayInstance::getIronZoom)
                .orElse(1.2F);
    }

    // FOV management

    /**
     * Returns true if the attachment or global config has a custom model FOV
     * configured ({@code > 10.0F}).
     */
    public static boolean hasCustomModelFov(ItemStack heldItem) {
        if (heldItem == null || heldItem.isEmpty()) return false;

        CompoundTag pipTag = getPipOpticsTag(heldItem);
        // A ModelFov NBT entry counts at any value. Config values count only above 10.
        if (pipTag != null && pipTag.contains("ModelFov", Tag.TAG_FLOAT)) {
            return true;
        }

        ResourceLocation scopeId = getScopeId(heldItem);
        if (scopeId != null && LpvoConfig.hasSetting(scopeId)) {
            float scopeFov = LpvoConfig.getSetting(scopeId).modelFov;
            // Config values of 10 or less, including 0, mean "not set".
            if (scopeFov > 10.0f) {
                return true;
            }
        }

        float globalFov = LpvoConfig.getScopeModelFov();
        return globalFov > 10.0f;
    }

    /**
     * Returns the native optical FOV from the model index {@code viewsFov[]}, or custom overrides.
     *
     * @return FOV in degrees
     */
    public static float getOpticModelFov(ItemStack heldItem) {
        if (heldItem == null || heldItem.isEmpty()) return 60.0f;

        // 1. Dynamic Custom NBT override
        CompoundTag pipTag = getPipOpticsTag(heldItem);
        // Priority is NBT, then per-scope config, then global config, then the index, then the gun
        // display. hasCustomModelFov must mirror the first three checks.
        if (pipTag != null && pipTag.contains("ModelFov", Tag.TAG_FLOAT)) {
            return pipTag.getFloat("ModelFov");
        }

        // 2. Config override (per-scope setting or global value)
        ResourceLocation scopeId = getScopeId(heldItem);
        if (scopeId != null && LpvoConfig.hasSetting(scopeId)) {
            float scopeFov = LpvoConfig.getSetting(scopeId).modelFov;
            if (scopeFov > 10.0f) {
                return scopeFov;
            }
        }
        float globalFov = LpvoConfig.getScopeModelFov();
        if (globalFov > 10.0f) {
            return globalFov;
        }

        // 3. Native Model FOV index lookup (directly from the model index viewsFov[])
        if (scopeId != null) {
            Optional<ClientAttachmentIndex> indexOpt = TimelessAPI.getClientAttachmentIndex(scopeId);
            if (indexOpt.isPresent()) {
                ClientAttachmentIndex index = indexOpt.get();
                float[] viewsFov = index.getViewsFov();
                int[] views = index.getViews();
                if (viewsFov != null && viewsFov.length > 0) {
                    int opticIndex = 0;
                    // The views array is used only when it lines up with viewsFov. Otherwise, or
                    // with no view 2, the first FOV is used.
                    if (views != null && views.length == viewsFov.length) {
                        for (int i = 0; i < views.length; i++) {
                            if (views[i] == 2) { // 2 in the views array is the optic view
                                opticIndex = i;
                                break;
                            }
                        }
                    }
                    return viewsFov[opticIndex];
                }
            }
        }

        // Fallback: base optics mode FOV from gun display
        return TimelessAPI.getGunDisplay(heldItem)
                .map(GunDisplayInstance::getZoomModelFov)
                .orElse(60.0f);
    }

    public static boolean shouldRenderPip(ItemStack heldItem) {
        if (!isOpticMode(heldItem)) {
            return false;
        }

        float maxZoom = getLpvoMaxZoom(heldItem);
        // Non-LPVO scopes at 1.25x or less skip PiP. LPVO scopes render whenever in optic mode.
        if (maxZoom <= 1.25f && !isLpvo(heldItem)) {
            return false;
        }

        return true;
    }

    // Optic mode detection

    /**
     * True if the held scope item is currently in optic view mode (view type 2).
     */
    public static boolean isOpticMode(ItemStack heldItem) {
        if (!isOpticScope(heldItem)) return false;
        return getCurrentViewType(heldItem) == 2;
    }

    /**
     * Returns the view type currently active for the held scope
     * (1 for sight view, 2 for optic view).
     */
    public static int getCurrentViewType(ItemStack heldItem) {
        ResourceLocation attachmentId = getScopeId(heldItem);
        if (attachmentId == null) return 1;

        Optional<ClientAttachmentIndex> indexOpt = TimelessAPI.getClientAttachmentIndex(attachmentId);
        if (indexOpt.isPresent()) {
            ClientAttachmentIndex index = indexOpt.get();
            if (!index.isScope()) return 1;

            int[] views = index.getViews();
            if (views != null && views.length > 0) {
                boolean hasSightView = false;
                boolean hasOpticView = false;
                for (int v : views) {
                    if (v == 1) hasSightView = true;
                    if (v == 2) hasOpticView = true;
                }
                // A scope listing both views switches between them with the zoom index, which
                // wraps around. Example: views [1, 2] with index 3 gives 3 % 2 = 1, which is
                // optic. Index -1 gives -1, plus 2 makes 1.
                if (hasSightView && hasOpticView) {
                    // Two-view sight: the active zoom index selects the view
                    int zoomIndex = getActiveZoomIndex(heldItem);
                    int activeIndex = zoomIndex % views.length;
                    if (activeIndex < 0) {
                        activeIndex += views.length;
                    }
                    return views[activeIndex];
                }
            }
            // A scope with no view list, or with only one kind of view, is always treated as
            // optic.
            return 2;
        }
        // Without a client index the attachment is treated as sight view.
        return 1;
    }

    /**
     * Returns the raw preset zoom factor without LPVO override.
     */
    public static float getCurrentZoomFactorRaw(ItemStack heldItem) {
        int activeIndex = getActiveZoomIndex(heldItem);
        return getEffectiveZoomForIndex(heldItem, activeIndex);
    }

    /**
     * Returns the smooth LPVO zoom factor when applicable, otherwise raw preset.
     */
    public static float getCurrentZoomFactor(ItemStack heldItem) {
        if (isOpticMode(heldItem) && isLpvo(heldItem)) {
            // This returns the animated value and advances the spring by one frame, so the call
            // counts as a render-frame update.
            return ClientLpvoHandler.getZoom(heldItem);
        }

        // Get current zoom index to lookup preset's absolute factor!
        int activeIndex = getActiveZoomIndex(heldItem);
        return getEffectiveZoomForIndex(heldItem, activeIndex);
    }

    // Tooltip hint

    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        if (stack.isEmpty()) return;

        // An item qualifies either through the client scope check or as a scope-type attachment
        // item.
        if (isOpticScope(stack) || (stack.getItem() instanceof IAttachment attach && attach.getType(stack) == AttachmentType.SCOPE)) {
            if (isLpvo(stack)) {
                float min = getLpvoMinZoom(stack);
                float max = getLpvoMaxZoom(stack);
                float step = getLpvoStep(stack);
                event.getToolTip().add(Component.translatable(
                        "tooltip.tacz_pip.lpvo_info",
                        String.format(Locale.US, "%.2fx", min),
                        String.format(Locale.US, "%.2fx", max),
                        String.format(Locale.US, "%.2fx", step)));
                event.getToolTip().add(Component.translatable("tooltip.tacz_pip.lpvo_control"));
            }

            CompoundTag pipTag = getPipOpticsTag(stack);
            // The per-step breakdown appears only once the PiP tag holds at least one entry.
            if (pipTag != null && !pipTag.isEmpty()) {
                float[] baseZooms = getBaseZooms(stack);
                event.getToolTip().add(Component.translatable("tooltip.tacz_pip.pip_title"));
                for (int i = 0; i < baseZooms.length; i++) {
                    float base = baseZooms[i];
                    float effective = getEffectiveZoomForIndex(stack, i);
                    float diff = effective - base;
                    // %+ always prints a sign. The suffix is shown only when the effective zoom
                    // differs from the base by more than 0.001.
                    String diffStr = Math.abs(diff) > 0.001f
                            ? String.format(Locale.US, " §7(см. §e%+.2fx§7)", diff) : "";
                    event.getToolTip().add(Component.translatable(
                            "tooltip.tacz_pip.step_info", i, String.format(Locale.US, "%.2fx", effective), diffStr));
                }
            }
        }
    }
}
