// Stand-in for TaCZ's AttachmentItemDataAccessor, written for this project from its calls.
package com.tacz.guns.api.item.nbt;

import net.minecraft.nbt.CompoundTag;

public interface AttachmentItemDataAccessor {
    String ATTACHMENT_ID_TAG = "AttachmentId";
    String ZOOM_NUMBER_TAG = "ZoomNumber";

    static int getZoomNumberFromTag(CompoundTag attachmentTag) {
        return attachmentTag.getInt(ZOOM_NUMBER_TAG);
    }
}
