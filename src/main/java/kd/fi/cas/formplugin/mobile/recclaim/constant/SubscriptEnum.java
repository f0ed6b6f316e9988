/*
 * Names the two subscription type codes: 1 tracks unread claim notices and 2 tracks rejected claim
 * bills.
 */
package kd.fi.cas.formplugin.mobile.recclaim.constant;

/**
 * 通知待办订阅类型（cas_claim_subscriptcache.type）
 */
public enum SubscriptEnum {
    // 未读认领通知
    UNDO_NOTICE(1),
    // 已驳回认领单
    REJECT_BILL(2);

    private final int code;

    SubscriptEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
