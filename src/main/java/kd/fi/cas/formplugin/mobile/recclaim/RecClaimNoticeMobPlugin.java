/*
 * Shows a mobile notice form with three tabs, each labelled with a bill count and holding its own
 * embedded list. After data binding, and again on each tab switch, all three tab counts are
 * recomputed and then the chosen tab's list is shown. A list already opened in this page is
 * refreshed through its cached page id; otherwise RecClaimPageJumpHandler opens it. The common
 * filter value set is computed once and kept as JSON in the page cache, so later count refreshes
 * reuse it.
 */
package kd.fi.cas.formplugin.mobile.recclaim;

import java.util.EventObject;
import java.util.Set;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.fi.cas.formplugin.mobile.recclaim.utils.RecClaimNoticeMobUtils;

/**
 * @Description 收款认领单通知-移动端
 *
 */
public class RecClaimNoticeMobPlugin extends AbstractFormPlugin implements TabSelectListener {

    public static final String UNDO_TAB = "undo_page";
    public static final String PENDING_TAB = "pending_page";
    public static final String IGNORE_TAB = "ignore_page";
    public static final String CACHE_PAGEID_PRE = "cas_claimnotice_m";


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The listener is only registered when the tabap control exists; without it tabSelected
        // never fires.
        Tab tab = this.getControl("tabap");
        if(tab != null){
            tab.addTabSelectListener(this);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        setTabBillCount();
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The first list shown is the tab key passed by the opener in the listType custom
        // parameter.
        showList((String) formShowParameter.getCustomParam("listType"));
    }

    /**
     * 选择页签,展示对应模板的列表
     */
    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        // Counts for all three tabs are reloaded on every switch, not only when data is bound.
        setTabBillCount();
        showList(tabSelectEvent.getTabKey());
    }

    /**
     * 展示对应页签下的单据列表
     */
    private void showList(String tabKey){
        // The cache key is the prefix plus the tab key, for example cas_claimnotice_mundo_page; an
        // entry means this tab's list was already opened in this page.
        String pageId = this.getPageCache().get(CACHE_PAGEID_PRE + tabKey);
        if(pageId != null){
            // 列表已打开过，刷新已有列表
            IFormView targetView = getView().getView(pageId);
            // The existing child view is refreshed in place instead of opening a second list for
            // the same tab.
            targetView.invokeOperation("refresh");
            getView().sendFormAction(targetView);
        }else{
            RecClaimPageJumpHandler.noticeTabPageShowList(this,tabKey);
        }
    }


    /**
     * 设置页签上的单据数量
     */
    private void setTabBillCount(){
        String defComFilterValStr = this.getPageCache().get(RecClaimNoticeMobUtils.DEF_COMM_FILTER_VAL);
        // A missing or empty cache string yields null, which falls into the recompute branch
        // below.
        Set<Long> defComFilterVal = StringUtils.isEmpty(defComFilterValStr) ? null : SerializationUtils.fromJsonString(defComFilterValStr, Set.class);
        if(defComFilterVal == null || defComFilterVal.isEmpty()){
            // Computed only when the cache holds no usable set, then stored so later calls skip
            // this query.
            QFilter commonFilter = RecClaimMobListFilterProvider.getClaimNoticeCommonFilter(true);
            defComFilterVal = (Set)commonFilter.getValue();
            this.getPageCache().put(RecClaimNoticeMobUtils.DEF_COMM_FILTER_VAL,SerializationUtils.toJsonString(defComFilterVal));
        }

        //未处理页签
        final String undoTextTemp = ResManager.loadKDString("未处理(%s)","RecClaimNoticeMobPlugin_0","fi-cas-mobile");
        setTabText(UNDO_TAB,undoTextTemp,defComFilterVal);

        //稍后处理页签
        final String pendingTextTemp = ResManager.loadKDString("稍后处理(%s)","RecClaimNoticeMobPlugin_1","fi-cas-mobile");
        setTabText(PENDING_TAB,pendingTextTemp,defComFilterVal);

        //我已忽略页签
        final String ignoreTextTemp = ResManager.loadKDString("我已忽略(%s)","RecClaimNoticeMobPlugin_2","fi-cas-mobile");
        setTabText(IGNORE_TAB,ignoreTextTemp,defComFilterVal);
    }

    private void setTabText(String tabKey, String tabTextTemp, Set<Long> defaultCommonFilterValue) {
        QFilter tabFilter = RecClaimMobListFilterProvider.getClaimNoticeTabFilter(tabKey);
        // The tab count is the size of the set getTabFilterValue returns for this tab's filter and
        // the common set.
        int tabCount = RecClaimNoticeMobUtils.getTabFilterValue(tabFilter,defaultCommonFilterValue).size();
        TabPage tabPage = this.getControl(tabKey);
        // Counts above 99 are capped in the label: 150 gives 未处理(99+), while 42 gives 未处理(42).
        LocaleString tabLocaleString = new LocaleString(String.format(tabTextTemp,tabCount > 99 ? "99+" : tabCount));
        tabPage.setText(tabLocaleString);
    }

}
