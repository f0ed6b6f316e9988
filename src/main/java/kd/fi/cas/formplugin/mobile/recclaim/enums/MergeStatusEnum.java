/*
 * Holds the one merge status named: "1", for a notice that is already merged into another.
 */
package kd.fi.cas.formplugin.mobile.recclaim.enums;

/**
 * 认领通知合并状态
 */
public enum MergeStatusEnum {
    // 已被合并到其他通知
    MERGED("1");

    private final String value;

    MergeStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
