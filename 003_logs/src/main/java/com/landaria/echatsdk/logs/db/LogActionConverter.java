/*
 * Room type converter that stores LogAction as its int code and reads it back through fromInt, so
 * unknown codes load as UNKNOWN.
 */
package com.landaria.echatsdk.logs.db;

import androidx.room.TypeConverter;

public class LogActionConverter {
    @TypeConverter
    public LogAction toAction(int action) {
        return LogAction.fromInt(action);
    }

    @TypeConverter
    public int toInt(LogAction action) {
        return action.getAction();
    }
}
