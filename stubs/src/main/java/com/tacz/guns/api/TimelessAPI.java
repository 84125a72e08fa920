// Stand-in for TaCZ's TimelessAPI: holds the gun pack that the host loads, written for this project from its calls.
package com.tacz.guns.api;

import com.tacz.guns.api.item.IGun;
import com.tacz.guns.client.resource.GunDisplayInstance;
import com.tacz.guns.client.resource.index.ClientAttachmentIndex;
import com.tacz.guns.item.GunItem;
import com.tacz.guns.resource.index.CommonAttachmentIndex;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class TimelessAPI {
    /**
     * TaCZ fills these indexes from the gun packs it loads; here they hold only what the host
     * passes to the two register methods.
     */
    private static final Map<ResourceLocation, CommonAttachmentIndex> COMMON_ATTACHMENTS = new HashMap<>();
    private static final Map<ResourceLocation, ClientAttachmentIndex> CLIENT_ATTACHMENTS = new HashMap<>();
    private static final Map<ResourceLocation, GunDisplayInstance> GUN_DISPLAYS = new HashMap<>();

    public static void registerAttachment(ResourceLocation id, CommonAttachmentIndex common, ClientAttachmentIndex client) {
        COMMON_ATTACHMENTS.put(id, common);
        CLIENT_ATTACHMENTS.put(id, client);
    }

    public static void registerGunDisplay(ResourceLocation gunId, GunDisplayInstance display) {
        GUN_DISPLAYS.put(gunId, display);
    }

    public static Optional<CommonAttachmentIndex> getCommonAttachmentIndex(ResourceLocation id) {
        return Optional.ofNullable(COMMON_ATTACHMENTS.get(id));
    }

    public static Optional<ClientAttachmentIndex> getClientAttachmentIndex(ResourceLocation id) {
        return Optional.ofNullable(CLIENT_ATTACHMENTS.get(id));
    }

    public static Optional<GunDisplayInstance> getGunDisplay(ItemStack stack) {
        if (stack.getItem() instanceof IGun) {
            return Optional.ofNullable(GUN_DISPLAYS.get(GunItem.getGunId(stack)));
        }
        return Optional.empty();
    }
}
