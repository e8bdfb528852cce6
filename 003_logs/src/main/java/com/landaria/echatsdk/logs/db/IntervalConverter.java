/*
 * Room type converter that stores IntervalType as its int code and reads it back through fromInt,
 * so unknown codes load as NONE.
 */
package com.landaria.echatsdk.logs.db;

import androidx.room.TypeConverter;

public class IntervalConverter {
    @TypeConverter
    public IntervalType toAction(int type) {
        return IntervalType.fromInt(type);
    }

    @TypeConverter
    public int toInt(IntervalType type) {
        return type.getType();
    }
}
