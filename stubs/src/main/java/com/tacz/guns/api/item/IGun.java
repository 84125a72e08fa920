// Stand-in for TaCZ's IGun, written for this project from its calls.
package com.tacz.guns.api.item;

import com.tacz.guns.api.item.attachment.AttachmentType;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public interface IGun {
    ResourceLocation getAttachmentId(ItemStack gun, AttachmentType type);

    ResourceLocation getBuiltInAttachmentId(ItemStack gun, AttachmentType type);

    /** The installed attachment's own tag (a copy), or null when none is installed. */
    CompoundTag getAttachmentTag(ItemStack gun, AttachmentType type);

    void setAttachmentTag(ItemStack gun, AttachmentType type, CompoundTag tag);

    float getAimingZoom(ItemStack gun);
}
