// Stand-in for TaCZ's gun item: keeps its gun id and each installed attachment's tag in the stack's custom data, written for this project from its calls.
package com.tacz.guns.item;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.api.item.nbt.AttachmentItemDataAccessor;
import com.tacz.guns.client.resource.GunDisplayInstance;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public class GunItem extends Item implements IGun {
    private static final String GUN_ID_TAG = "GunId";

    public GunItem(String name) {
        super(name);
    }

    /** A gun stack; a null scope id leaves the scope slot empty. */
    public ItemStack create(ResourceLocation gunId, ResourceLocation scopeId) {
        ItemStack stack = new ItemStack(this);
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putString(GUN_ID_TAG, gunId.toString()));
        if (scopeId != null) {
            CompoundTag scope = new CompoundTag();
            scope.putString(AttachmentItemDataAccessor.ATTACHMENT_ID_TAG, scopeId.toString());
            setAttachmentTag(stack, AttachmentType.SCOPE, scope);
        }
        return stack;
    }

    public static ResourceLocation getGunId(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data == null ? null : ResourceLocation.parse(data.copyTag().getString(GUN_ID_TAG));
    }

    @Override
    public CompoundTag getAttachmentTag(ItemStack gun, AttachmentType type) {
        CustomData data = gun.get(DataComponents.CUSTOM_DATA);
        String key = "Attachment" + type.name();
        return data != null && data.contains(key) ? data.copyTag().getCompound(key) : null;
    }

    @Override
    public void setAttachmentTag(ItemStack gun, AttachmentType type, CompoundTag tag) {
        CustomData.update(DataComponents.CUSTOM_DATA, gun, data -> data.put("Attachment" + type.name(), tag.copy()));
    }

    /**
     * An empty slot gives null here, where TaCZ's gun item gives its empty attachment id.
     */
    @Override
    public ResourceLocation getAttachmentId(ItemStack gun, AttachmentType type) {
        CompoundTag tag = getAttachmentTag(gun, type);
        return tag == null ? null : ResourceLocation.parse(tag.getString(AttachmentItemDataAccessor.ATTACHMENT_ID_TAG));
    }

    /** The sample pack's guns have no built-in attachments. */
    @Override
    public ResourceLocation getBuiltInAttachmentId(ItemStack gun, AttachmentType type) {
        return null;
    }

    /** The scope's zoom at its zoom number, else the gun's iron-sight zoom. */
    @Override
    public float getAimingZoom(ItemStack gun) {
        ResourceLocation scopeId = getAttachmentId(gun, AttachmentType.SCOPE);
        float[] zooms = scopeId == null ? null : TimelessAPI.getClientAttachmentIndex(scopeId).map(i -> i.getZoom()).orElse(null);
        if (zooms != null && zooms.length > 0) {
            int number = AttachmentItemDataAccessor.getZoomNumberFromTag(getAttachmentTag(gun, AttachmentType.SCOPE));
            return zooms[Math.floorMod(number, zooms.length)];
        }
        return TimelessAPI.getGunDisplay(gun).map(GunDisplayInstance::getIronZoom).orElse(1.0f);
    }
}
