// Stand-in for TaCZ's AttachmentType, written for this project from its calls.
package com.tacz.guns.api.item.attachment;

public enum AttachmentType {
    SCOPE
}
