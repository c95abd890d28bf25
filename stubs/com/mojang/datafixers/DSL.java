// Stand-in for DataFixerUpper's com.mojang.datafixers.DSL: only the members this mod calls.
package com.mojang.datafixers;

import com.mojang.datafixers.types.Type;

public interface DSL {
    /** No data fixing runs here, so there is no type to give. */
    static Type<?> remainderType() {
        return null;
    }
}
