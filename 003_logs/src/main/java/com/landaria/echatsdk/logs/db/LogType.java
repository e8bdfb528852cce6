/*
 * Lists the three ways a log is written, each with an int code stored in the database, plus two
 * lookups that turn any unknown code into LOG_DEFAULT.
 */
package com.landaria.echatsdk.logs.db;

/**
 * 记录日志类型
 * */
public enum LogType {
    LOG_DEFAULT(1001), // 默认的
    LOG_ONLY_ONE(1002), // 只写入一次
    LOG_CYCLE(1003); // 循环写入
    private int type;
    LogType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Scans every constant in turn; for example, 1003 gives LOG_CYCLE and 42 gives LOG_DEFAULT.
     */
    public static LogType fromInt(int type) {
        for (LogType one : LogType.values()) {
            if (one.type == type) {
                return one;
            }
        }
        return LOG_DEFAULT;
    }

    /**
     * Gives the same mapping as fromInt, but with the codes written out in a switch.
     */
    public static LogType getLogType(int type) {
        switch (type) {
            case 1002:
                return LOG_ONLY_ONE;
            case 1003:
                return LOG_CYCLE;
        }
        return LOG_DEFAULT;
    }
}
