/*
 * Holds the one claim status the code names: confirmed, stored as the string "3".
 */
package kd.fi.cas.formplugin.mobile.recclaim.enums;

/**
 * 认领状态
 */
public enum ClaimStatusEnum {
    // 已确认
    SURE("3");

    private final String value;

    ClaimStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
