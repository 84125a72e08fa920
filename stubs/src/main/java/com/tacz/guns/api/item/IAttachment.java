// Stand-in for TaCZ's IAttachment, written for this project from its calls.
package com.tacz.guns.api.item;

import com.tacz.guns.api.item.attachment.AttachmentType;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public interface IAttachment {
    AttachmentType getType(ItemStack attachment);

    ResourceLocation getAttachmentId(ItemStack attachment);

    int getZoomNumber(ItemStack attachment);
}
