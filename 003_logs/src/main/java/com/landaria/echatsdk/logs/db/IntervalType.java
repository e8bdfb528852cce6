/*
 * Interval kinds with fixed int codes 0 to 3, which serve as the stored form of an interval type.
 */
package com.landaria.echatsdk.logs.db;

public enum IntervalType {
    /**
     * 无间隔
     */
    NONE(0),
    /**
     * 天
     */
    DAY(1),
    /**
     * 小时
     */
    HOUR(2),
    /**
     * 自定义
     */
    CUSTOM(3);
    private int type;

    IntervalType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Linear scan of values(). Any code outside 0–3 falls back to NONE.
     */
    public static IntervalType fromInt(int type) {
        for (IntervalType intervalType : IntervalType.values()) {
            if (intervalType.type == type) {
                return intervalType;
            }
        }
        return NONE;
    }

    /**
     * Unlike fromInt, this never returns NONE: 0 and unknown codes both map to DAY. For example, 7
     * gives DAY here but NONE from fromInt.
     */
    public static IntervalType getIntervalType(int type){
        switch (type){
            case 1:
                return DAY;
            case 2:
                return HOUR;
            case 3:
                return CUSTOM;
            default:
                return DAY;
        }
    }
}
