// Stand-in for TaCZ's ARCompat (plain: a mixin target), written for this project from its calls.
package com.tacz.guns.compat.ar;

public class ARCompat {
}
