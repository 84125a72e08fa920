// Stand-in for Minecraft 1.21.1's CompoundTag, written for this project from its calls.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * getFloat, getInt and getBoolean read only a tag of exactly their own type and otherwise give the
 * default, where the game converts any numeric tag; an int stored then read by getFloat gives 0
 * here.
 */
public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    public Set<String> getAllKeys() {
        return tags.keySet();
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public boolean contains(String key, int type) {
        Tag tag = tags.get(key);
        return tag != null && tag.getId() == type;
    }

    public void put(String key, Tag tag) {
        tags.put(key, tag);
    }

    public void putFloat(String key, float value) {
        tags.put(key, new ValueTag(TAG_FLOAT, value));
    }

    public void putBoolean(String key, boolean value) {
        tags.put(key, new ValueTag(TAG_BYTE, (byte) (value ? 1 : 0)));
    }

    public void putInt(String key, int value) {
        tags.put(key, new ValueTag(TAG_INT, value));
    }

    public void putString(String key, String value) {
        tags.put(key, new ValueTag(TAG_STRING, value));
    }

    public float getFloat(String key) {
        return contains(key, TAG_FLOAT) ? (Float) ((ValueTag) tags.get(key)).value() : 0.0f;
    }

    public boolean getBoolean(String key) {
        return contains(key, TAG_BYTE) && (Byte) ((ValueTag) tags.get(key)).value() != 0;
    }

    public int getInt(String key) {
        return contains(key, TAG_INT) ? (Integer) ((ValueTag) tags.get(key)).value() : 0;
    }

    public String getString(String key) {
        return contains(key, TAG_STRING) ? (String) ((ValueTag) tags.get(key)).value() : "";
    }

    /** The stored compound itself (edits stick), or a new empty one when there is none. */
    public CompoundTag getCompound(String key) {
        return contains(key, TAG_COMPOUND) ? (CompoundTag) tags.get(key) : new CompoundTag();
    }

    public void remove(String key) {
        tags.remove(key);
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, tag) -> copy.tags.put(key, tag.copy()));
        return copy;
    }
}
