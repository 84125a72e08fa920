// Stand-in for TaCZ's BedrockAttachmentModel (plain: a mixin target), written for this project from its calls.
package com.tacz.guns.client.model;

public class BedrockAttachmentModel {
}
