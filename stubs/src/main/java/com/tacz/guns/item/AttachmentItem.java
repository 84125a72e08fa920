// Stand-in for TaCZ's attachment item: keeps its attachment id and zoom number in the stack's custom data, written for this project from its calls.
package com.tacz.guns.item;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IAttachment;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.api.item.nbt.AttachmentItemDataAccessor;
import com.tacz.guns.resource.index.CommonAttachmentIndex;

import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public class AttachmentItem extends Item implements IAttachment {
    public AttachmentItem(String name) {
        super(name);
    }

    public ItemStack create(ResourceLocation attachmentId) {
        ItemStack stack = new ItemStack(this);
        CustomData.update(DataComponents.CUSTOM_DATA, stack,
                tag -> tag.putString(AttachmentItemDataAccessor.ATTACHMENT_ID_TAG, attachmentId.toString()));
        return stack;
    }

    @Override
    public ResourceLocation getAttachmentId(ItemStack attachment) {
        CustomData data = attachment.get(DataComponents.CUSTOM_DATA);
        return data == null ? null : ResourceLocation.parse(data.copyTag().getString(AttachmentItemDataAccessor.ATTACHMENT_ID_TAG));
    }

    /**
     * An absent or unknown id gives null here, where TaCZ's attachment item gives
     * AttachmentType.NONE.
     */
    @Override
    public AttachmentType getType(ItemStack attachment) {
        ResourceLocation id = getAttachmentId(attachment);
        return id == null ? null : TimelessAPI.getCommonAttachmentIndex(id).map(CommonAttachmentIndex::getType).orElse(null);
    }

    @Override
    public int getZoomNumber(ItemStack attachment) {
        CustomData data = attachment.get(DataComponents.CUSTOM_DATA);
        return data == null ? 0 : AttachmentItemDataAccessor.getZoomNumberFromTag(data.copyTag());
    }
}
