/*
 * Declares a mapping that converts values in both directions between two types.
 */
package com.instabug.library.map

public interface TwoWayMapper<Type1, Type2> {
    public fun mapBackwards(value: Type2): Type1

    public fun mapForwards(value: Type1): Type2
}
