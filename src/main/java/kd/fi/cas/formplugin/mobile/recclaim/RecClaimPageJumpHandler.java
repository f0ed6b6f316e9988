/*
 * Opens the mobile receipt-claim pages from a plugin's view and passes the chosen tab key as the
 * listType custom parameter, so the opened page knows which tab or list to show. Every public
 * method goes through showForm. Only noticeTabPageShowList also sets a target key, so its list
 * opens inside that tab of the current page, and it then records the new page id in the plugin's
 * page cache.
 */
package kd.fi.cas.formplugin.mobile.recclaim;

import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 收款认领移动端页面跳转：打开首页、认领通知页、认领通知列表及认领单页面
 */
public class RecClaimPageJumpHandler {

    // 移动端首页（RecClaimIndexMobPlugin）
    public static final String MAIN_PAGE = "cas_claimindex_m";

    // 认领通知页（三个页签）
    public static final String NOTICE_PAGE = "cas_claimnotice_m";

    // 认领通知列表
    public static final String NOTICE_LIST = "cas_claimanno_moblist";

    // 认领单页面
    public static final String BILL_PAGE = "cas_claimbill_m";

    // 页签标识参数
    public static final String LIST_TYPE = "listType";

    public static void JumpToNoticeTabPage(AbstractFormPlugin plugin, String tabKey) {
        showForm(plugin, NOTICE_PAGE, tabKey, null);
    }

    public static void JumpToBillTabPage(AbstractFormPlugin plugin, String tabKey) {
        showForm(plugin, BILL_PAGE, tabKey, null);
    }

    public static void JumpToNoticeAllPage(AbstractFormPlugin plugin) {
        showForm(plugin, NOTICE_LIST, "all", null);
    }

    public static void jumpTomainPage(AbstractFormPlugin plugin, String tabKey) {
        showForm(plugin, MAIN_PAGE, tabKey, null);
    }

    /**
     * 在通知页的页签内打开该页签的列表，并缓存列表页面ID，供 RecClaimNoticeMobPlugin 刷新
     */
    public static void noticeTabPageShowList(AbstractFormPlugin plugin, String tabKey) {
        FormShowParameter parameter = showForm(plugin, NOTICE_LIST, tabKey, tabKey);
        // The cache key is the notice page's cache prefix plus the tab key; the notice page tests
        // read the undo list back under "cas_claimnotice_mundo_page".
        plugin.getPageCache().put(RecClaimNoticeMobPlugin.CACHE_PAGEID_PRE + tabKey, parameter.getPageId());
    }

    private static FormShowParameter showForm(AbstractFormPlugin plugin, String formId, String tabKey, String targetKey) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        if (tabKey != null) {
            parameter.setCustomParam(LIST_TYPE, tabKey);
        }
        parameter.setTargetKey(targetKey);
        plugin.getView().showForm(parameter);
        return parameter;
    }
}
