/*
 * Drives the smoothed magnification of a variable-zoom scope on the client. A target zoom comes
 * from persisted item NBT, from preset index changes or from mouse-wheel steps, and a per-frame
 * damped spring eases the displayed zoom toward it in log space. All state lives in static fields
 * shared by every stack, so getZoom re-initialises whenever the scope id differs from the last one
 * seen, and otherwise re-targets only when the active zoom index changes. The target is written
 * back as LPVO.Current in the PiP optics tag on index changes, on wheel steps and on
 * initialisation when no value is stored. Both the render path and the client tick advance the
 * spring, and both measure elapsed wall-clock time.
 */
package com.oblano.taczpip.client;

import com.oblano.taczpip.config.LpvoConfig;
import com.mojang.blaze3d.platform.InputConstants;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.api.item.IGun;

import java.util.Locale;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;

/**
 * Client-side handler for LPVO mouse wheel zoom control.
 * Uses damped spring interpolation for smooth visual zoom transitions.
 * 
 * <h3>Performance:</h3>
 * <ul>
 *   <li>System.nanoTime() per frame for time delta</li>
 *   <li>Padé approximation for exponential spring</li>
 *   <li>Log-space interpolation for perceptually linear zoom</li>
 *   <li>NBT written only on semantic changes (zoom index / gun / player input)</li>
 * </ul>
 */
public class ClientLpvoHandler {

    // Smooth zoom state
    private static float currentSmoothZoom = 1.0F;
    /**
     * Zoom the spring heads toward; after the initial value, every assignment clamps it into the
     * scope's min..max range.
     */
    private static float targetZoom = 1.0F;
    /**
     * Spring velocity in log-zoom units per second. Re-targets from initialisation and index
     * changes reset it, but wheel steps keep it so quick scrolling stays continuous.
     */
    private static float zoomVelocity = 0.0F;

    /**
     * Zero means no frame has been timed yet, so the next update only records a timestamp and does
     * not move the zoom.
     */
    private static long lastFrameTimeNano = 0L;
    private static boolean initialized = false;

    // State tracking for semantic NBT writes
    private static ResourceLocation lastScopeId = null;
    /**
     * Minus one never matches a real index until initZoomForStack records the stack's index.
     */
    private static int lastActiveZoomIndex = -1;

    /**
     * Called every frame. Performs local interpolation and returns smooth zoom.
     */
    public static float getZoom(ItemStack stack) {
        ResourceLocation scopeId = ClientScopeHelper.getScopeId(stack);
        int activeIdx = ClientScopeHelper.getActiveZoomIndex(stack);

        // A new scope, or the first call, reloads the target from that stack's NBT and records its
        // index, so the preset re-target runs only while the same scope stays equipped.
        if (!initialized || !Objects.equals(scopeId, lastScopeId)) {
            initZoomForStack(stack);
        } else if (activeIdx != lastActiveZoomIndex) {
            onZoomModeChanged(stack, activeIdx);
        }

        updatePerFrameZoom();
        return currentSmoothZoom;
    }

    /**
     * Returns the target zoom.
     */
    public static float getTargetZoom() {
        return targetZoom;
    }

    /**
     * Per-frame animation tick: approximate critically damped spring (ωΔt).
     * Uses log-space interpolation for perceptually linear multi-step transitions.
     */
    private static void updatePerFrameZoom() {
        long now = System.nanoTime();
        if (lastFrameTimeNano == 0L) {
            lastFrameTimeNano = now;
            return;
        }

        // Nanoseconds are converted to seconds. The clamp to 0.1–50 ms stops a stall from jumping
        // the spring in one step; a 2 s freeze, for example, counts as 0.05 s.
        float dt = (float) ((now - lastFrameTimeNano) / 1_000_000_000.0);
        lastFrameTimeNano = now;
        dt = Mth.clamp(dt, 0.0001F, 0.05F);

        // Close enough to the target and nearly at rest, the zoom snaps exactly onto the target,
        // so later frames skip the maths.
        if (Math.abs(currentSmoothZoom - targetZoom) < 0.001F && Math.abs(zoomVelocity) < 0.005F) {
            currentSmoothZoom = targetZoom;
            zoomVelocity = 0.0F;
            return;
        }

        // Log-space interpolation for perceptually linear zoom
        float currentLog = (float) Math.log(Math.max(0.05F, currentSmoothZoom));
        float targetLog = (float) Math.log(Math.max(0.05F, targetZoom));

        float smoothTime = 0.13F;
        // omega = 2 / 0.13 ≈ 15.4 per second. At 60 fps, x ≈ 0.256 and the cubic rational term
        // gives 0.774, close to e^-x = 0.774.
        float omega = 2.0F / smoothTime;
        float x = omega * dt;
        float exp = 1.0F / (1.0F + x + 0.48F * x * x + 0.235F * x * x * x);

        // This is a critically damped step in log space. Moving from 1x to 4x starts with change =
        // -ln 4 ≈ -1.39, so equal log distances take equal time: 1x→2x takes as long as 2x→4x.
        float change = currentLog - targetLog;
        float temp = (zoomVelocity + omega * change) * dt;
        zoomVelocity = (zoomVelocity - omega * temp) * exp;
        float newLog = targetLog + (change + temp) * exp;

        // If the new value lands on the far side of the target from where this step started, it is
        // pinned there with zero velocity so the zoom never overshoots.
        if ((targetLog - currentLog > 0.0F) == (newLog > targetLog)) {
            newLog = targetLog;
            zoomVelocity = 0.0F;
        }

        currentSmoothZoom = (float) Math.exp(newLog);
    }

    /** Called when the active zoom index changes. */
    private static void onZoomModeChanged(ItemStack stack, int newIndex) {
        // The index is recorded first so the next getZoom does not see a change again.
        lastActiveZoomIndex = newIndex;
        float min = ClientScopeHelper.getLpvoMinZoom(stack);
        float max = ClientScopeHelper.getLpvoMaxZoom(stack);
        float presetZoom = ClientScopeHelper.getEffectiveZoomForIndex(stack, newIndex);

        // The preset zoom for the new index is clamped into the range, and the spring restarts
        // from rest toward it.
        targetZoom = Mth.clamp(presetZoom, min, max);
        zoomVelocity = 0.0F;
        saveZoomToNbt(stack, targetZoom);
    }

    /** Syncs scope identity, index, and restores persisted {@code Current} zoom from NBT. */
    public static void initZoomForStack(ItemStack stack) {
        lastScopeId = ClientScopeHelper.getScopeId(stack);
        lastActiveZoomIndex = ClientScopeHelper.getActiveZoomIndex(stack);
        // Resetting the timestamp keeps the first dt after a scope swap small instead of spanning
        // the time since the last frame.
        lastFrameTimeNano = System.nanoTime();
        zoomVelocity = 0.0F;

        float min = ClientScopeHelper.getLpvoMinZoom(stack);
        float max = ClientScopeHelper.getLpvoMaxZoom(stack);

        CompoundTag pipTag = ClientScopeHelper.getPipOpticsTag(stack);
        if (pipTag != null && pipTag.contains("LPVO", Tag.TAG_COMPOUND)) {
            CompoundTag lpvoTag = pipTag.getCompound("LPVO");
            if (lpvoTag.contains("Current", Tag.TAG_FLOAT)) {
                // A stored value is clamped to the current range and shown at once without
                // animation. Nothing is written back in this case.
                targetZoom = Mth.clamp(lpvoTag.getFloat("Current"), min, max);
                currentSmoothZoom = targetZoom;
                initialized = true;
                return;
            }
        }

        // Without a stored value, the scope starts at its minimum zoom, and that value is
        // persisted so later loads restore it.
        targetZoom = min;
        currentSmoothZoom = targetZoom;
        initialized = true;
        saveZoomToNbt(stack, targetZoom);
    }

    /** Persists {@code LPVO.Current} into the attachment's PiP root tag. */
    private static void saveZoomToNbt(ItemStack stack, float zoom) {
        CompoundTag pipTag = ClientScopeHelper.getOrCreatePipOpticsTag(stack);
        // Any other entries already in the LPVO compound are kept; only Current is overwritten
        // before the root tag is set back on the stack.
        CompoundTag lpvoTag = pipTag.contains("LPVO", Tag.TAG_COMPOUND) ? pipTag.getCompound("LPVO") : new CompoundTag();
        lpvoTag.putFloat("Current", zoom);
        pipTag.put("LPVO", lpvoTag);
        ClientScopeHelper.setPipOpticsTag(stack, pipTag);
    }

    /**
     * Adjusts zoom via scroll wheel, sets target zoom, saves it to NBT and shows the HUD overlay.
     */
    public static void adjustZoom(ItemStack stack, float scrollDelta) {
        float min = ClientScopeHelper.getLpvoMinZoom(stack);
        float max = ClientScopeHelper.getLpvoMaxZoom(stack);
        // A scope whose maximum does not exceed its minimum has nothing to adjust, so the scroll
        // is ignored.
        if (max <= min) return;

        // Clicks are floored at 1 to avoid division by zero. With min 1, max 6 and 10 clicks, each
        // notch moves 0.5x.
        float clicks = Math.max(1.0F, ClientScopeHelper.getLpvoClicks(stack));
        float stepSize = (max - min) / clicks;

        // Only the sign of the scroll is used, so one event moves exactly one step however large
        // the delta is.
        float delta = (scrollDelta > 0) ? stepSize : -stepSize;
        // Steps add to the target rather than the displayed zoom, so rapid notches accumulate
        // while the spring is still catching up.
        float newTarget = targetZoom + delta;

        // Rounding to hundredths stops float drift from building up. With a step of 1/3, for
        // example, 1.0 → 1.33 → 1.66.
        newTarget = (float) (Math.round(newTarget * 100.0) / 100.0);
        targetZoom = Mth.clamp(newTarget, min, max);
        saveZoomToNbt(stack, targetZoom);

        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            String zoomStr = String.format(Locale.US, "%.1fx", targetZoom);
            // The true flag shows the zoom text above the hotbar instead of in chat.
            mc.player.displayClientMessage(
                    Component.translatable("message.tacz_pip.zoom_indicator", zoomStr),
                    true);
        }
    }

    /** High-priority mouse scroll handler for LPVO zoom adjustment. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        if (!LpvoConfig.isMouseWheelEnabled()) return;

        Minecraft mc = Minecraft.getInstance();
        // Scrolls are left alone while any screen is open.
        if (mc.player == null || mc.screen != null) return;

        ItemStack heldItem = mc.player.getMainHandItem();
        if (heldItem.isEmpty() || !(heldItem.getItem() instanceof IGun)) return;

        if (!ClientScopeHelper.isOpticMode(heldItem)) return;
        if (!ClientScopeHelper.isLpvo(heldItem)) return;

        IClientPlayerGunOperator operator = IClientPlayerGunOperator.fromLocalPlayer(mc.player);
        // Zoom changes only while the local player is aiming a gun whose scope is in optic mode
        // and is an LPVO.
        if (operator == null || !operator.isAim()) return;

        if (LpvoConfig.isRequireAltKey()) {
            long window = mc.getWindow().getWindow();
            // When the config requires it, either Alt key must be held, leaving a plain scroll for
            // the game's own use.
            boolean altDown = InputConstants.isKeyDown(window, InputConstants.KEY_LALT)
                    || InputConstants.isKeyDown(window, InputConstants.KEY_RALT);
            if (!altDown) return;
        }

        double delta = event.getScrollDeltaY();
        if (Math.abs(delta) < 0.001) return;

        // The event is cancelled only when a zoom step is actually applied, so the same scroll
        // does not also reach other handlers.
        event.setCanceled(true);
        adjustZoom(heldItem, (float) delta);
    }

    /**
     * Fallback tick-rate update.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Advances the spring on client ticks too. Because dt is capped at 50 ms, one 20 TPS tick
        // matches one full step.
        updatePerFrameZoom();
    }
}
