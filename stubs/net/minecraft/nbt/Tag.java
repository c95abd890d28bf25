// Stand-in for Minecraft's net.minecraft.nbt.Tag: only the members this mod calls.
package net.minecraft.nbt;

public interface Tag {
    byte TAG_BYTE = 1, TAG_SHORT = 2, TAG_INT = 3, TAG_LONG = 4, TAG_DOUBLE = 6, TAG_STRING = 8, TAG_LIST = 9,
            TAG_COMPOUND = 10, TAG_INT_ARRAY = 11, TAG_LONG_ARRAY = 12;

    byte getId();

    /** A value tag is shared as it is; compounds and lists override this to copy their elements. */
    default Tag copy() {
        // Array tags share their array here; real ones copy it.
        return this;
    }
}
