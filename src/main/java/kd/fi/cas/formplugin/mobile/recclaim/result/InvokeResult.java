/*
 * A string-keyed map whose setters fill the fixed keys "success" and "tipsMsg"; callers may put
 * further keys directly.
 */
package kd.fi.cas.formplugin.mobile.recclaim.result;

import java.util.HashMap;

/**
 * 调用结果：成功标识、提示信息及调用方读取的其他标记（如 showMessge）
 */
public class InvokeResult extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    public void setSuccess(boolean success) {
        put("success", success);
    }

    public void setTipsMsg(String tipsMsg) {
        put("tipsMsg", tipsMsg);
    }
}
