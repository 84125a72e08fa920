// Stand-in for TaCZ's CameraSetupEvent (plain: a mixin target), written for this project from its calls.
package com.tacz.guns.client.event;

public class CameraSetupEvent {
    public static final Dynamics ITEM_MODEL_FOV_DYNAMICS = new Dynamics();

    public static class Dynamics {
        public float update(float target) {
            return target;
        }
    }
}
