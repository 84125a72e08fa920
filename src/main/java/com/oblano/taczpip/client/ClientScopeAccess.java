package com.oblano.taczpip.client;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.client.resource.index.ClientAttachmentIndex;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/**
 * Central point for reading the base magnification of actual optical (scope) attachments,
 * using the TACZ client attachment index.
 *
 * <p>Scope magnification comes from {@code zoom[]} if present, otherwise it is
 * derived from {@code viewsFOV[]} using a tan-based transformation.</p>
 */
public class ClientScopeAccess {

    /**
     * Returns the magnification values defined by the model index.
     * Prioritizes {@code zoom[]} config if present, otherwise geometric
     * transformation from each view FOV:
     * <pre> zoom = tan(35°) / tan(nativeFOV / 2) </pre>
     *
     * @return copy of the zoom array, values computed from the view FOVs, or null if neither is available.
     */
    public static float[] getBaseZooms(ResourceLocation scopeId) {
        if (scopeId == null) {
            return null;
        }
        Optional<ClientAttachmentIndex> indexOpt = TimelessAPI.getClientAttachmentIndex(scopeId);
        if (indexOpt.isPresent()) {
            ClientAttachmentIndex index = indexOpt.get();
            float[] zooms = index.getZoom();
            if (zooms != null && zooms.length > 0) {
                // Cloned so callers can modify the result without touching the attachment index's
                // own array.
                return zooms.clone();
            }

            // Otherwise compute multipliers via tan transform on each view FOV entry
            float[] viewsFov = index.getViewsFov();
            if (viewsFov != null && viewsFov.length > 0) {
                float[] calculated = new float[viewsFov.length];
                for (int i = 0; i < viewsFov.length; i++) {
                    float fov = viewsFov[i];
                    // Only FOVs strictly between 1 and 70 are converted; anything else counts as
                    // 1x. At 70 the result is exactly 1. Example: 20° gives tan 35° / tan 10° ≈
                    // 0.700 / 0.176 ≈ 3.97x.
                    if (fov > 1.0f && fov < 70.0f) {
                        calculated[i] = (float) (Math.tan(Math.toRadians(35.0)) / Math.tan(Math.toRadians(fov / 2.0)));
                    } else {
                        calculated[i] = 1.0f;
                    }
                }
                return calculated;
            }
        }
        // Null means the ID has no client index, or the index has neither zoom nor view FOV data.
        return null;
    }

    /**
     * Attempts to determine if the attachment is truly a Scope on the client side.
     */
    public static boolean isClientOpticScope(ResourceLocation scopeId) {
        if (scopeId == null) {
            return false;
        }
        Optional<ClientAttachmentIndex> indexOpt = TimelessAPI.getClientAttachmentIndex(scopeId);
        // IDs with no client index are treated as non-scopes.
        return indexOpt.map(ClientAttachmentIndex::isScope).orElse(false);
    }

}
