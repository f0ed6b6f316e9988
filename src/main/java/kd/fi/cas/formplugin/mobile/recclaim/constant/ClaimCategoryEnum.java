/*
 * Names the two type codes a user's category row can hold for a notice: 1 for pending, 2 for
 * ignored.
 */
package kd.fi.cas.formplugin.mobile.recclaim.constant;

/**
 * 认领通知分类（cas_claim_category.type）
 */
public enum ClaimCategoryEnum {
    // 待定（稍后处理）
    PENDING_NOTICE(1),
    // 忽略
    IGNORE_BILL(2);

    private final Integer code;

    ClaimCategoryEnum(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }
}
