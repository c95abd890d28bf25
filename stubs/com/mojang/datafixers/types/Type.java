// Stand-in for DataFixerUpper's com.mojang.datafixers.types.Type: only named by DSL.remainderType.
package com.mojang.datafixers.types;

public final class Type<A> {
    private Type() {
    }
}
