/*
 * Room converter that stores a LogType as its int code and reads unknown codes back as
 * LOG_DEFAULT.
 */
package com.landaria.echatsdk.logs.db;

import androidx.room.TypeConverter;

public class LogTypeConverter {

    @TypeConverter
    public LogType toType(int type) {
        return LogType.fromInt(type);
    }

    @TypeConverter
    public int toInt(LogType logType) {
        return logType.getType();
    }
}
