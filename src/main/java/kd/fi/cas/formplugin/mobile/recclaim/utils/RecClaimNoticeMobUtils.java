/*
 * Static helpers for the mobile receipt-claim pages. They drop claim notices whose claim bills,
 * created by the current user, already cover the notice amount, and they store the newest visible
 * notice entry id per user in a subscription cache record. They also read workflow history for
 * bills and build the QFilters and tab counts for the notice and claim-center tabs. Tab filters
 * are built as an id set: the common notice ids, narrowed by a tab-specific id condition. The
 * common set is stored as JSON in the parent view's page cache under DEF_COMM_FILTER_VAL or
 * NO_MRG_COMM_FILTER_VAL so sibling tabs can reuse it.
 */
package kd.fi.cas.formplugin.mobile.recclaim.utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.IFormView;
import kd.bos.form.container.TabPage;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.fi.cas.formplugin.mobile.recclaim.RecClaimMobListFilterProvider;
import kd.fi.cas.formplugin.mobile.recclaim.RecClaimPageJumpHandler;
import kd.fi.cas.formplugin.mobile.recclaim.constant.SubscriptEnum;
import kd.fi.cas.formplugin.mobile.recclaim.helper.RecClaimHelper;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class RecClaimNoticeMobUtils {
    /**
     * Parent page-cache key for the common notice id set built with isDefaultStatus true.
     */
    public static final String DEF_COMM_FILTER_VAL = "defaultCommonFilterValue";
    /**
     * Parent page-cache key for the common notice id set built with isDefaultStatus false, used
     * when a status filter is active.
     */
    public static final String NO_MRG_COMM_FILTER_VAL = "noMergeCommonFilterValue";

    /**
     * Arrays.asList throws on a null array, so a null argument fails here before screenNotice's
     * own null check can return an empty list.
     */
    @Deprecated
    public static List<DynamicObject> screenNotices(DynamicObject[] dynamicObjects) {// 接口废弃
        return screenNotice(Arrays.asList(dynamicObjects));
    }

    /**
     * 筛选排除冗余三级认领通知，（通知下收款单表单的”认领金额“汇总后≥通知金额的为冗余三级认领通知）
     * @param dynamicObjects
     * @return
     */
    public static List<DynamicObject> screenNotice(List<DynamicObject> dynamicObjects) {
        // 定义返回值
        List<DynamicObject> billList = new ArrayList<>(10);
        // Null or empty input returns an empty mutable list without running any query.
        if(Objects.isNull(dynamicObjects) || dynamicObjects.isEmpty()){
            return billList;
        }

        // 通知单
        Set<String> billnos = dynamicObjects.stream().map(o -> o.getString("billno")).collect(Collectors.toSet());

        // 过滤条件: 通知单号和创建人过滤
        QFilter[] filters = new QFilter("claimno", "in", billnos).and("creator", "=", RequestContext.get().getCurrUserId()).toArray();

        // 通知单下的收款单
        DynamicObjectCollection bills = QueryServiceHelper.query("cas_claimbill", "claimno,entryentity.e_receivableamt", filters);

        // 组建单号和单据映射关系
        Map<String, List<DynamicObject>> claimBillGroup = bills.stream().collect(Collectors.groupingBy(v -> v.getString("claimno")));

        // 3级认领干重排重
        for (final DynamicObject dynamicObject : dynamicObjects) {
            // 通知单下收款单
            List<DynamicObject> claimBillList = claimBillGroup.get(dynamicObject.getString("billno"));
            // 收款单认领金额汇总
            BigDecimal myBillReamount = BigDecimal.ZERO;
            // A null list means the current user created no claim bill for this notice, so the sum
            // stays zero and the notice is kept whenever reamount is positive.
            if (claimBillList != null) {
                for (DynamicObject claimBill : claimBillList) {
                    // The query returns one row per entry line, so this adds up every entry amount
                    // across all of the notice's bills.
                    myBillReamount = myBillReamount.add(claimBill.getBigDecimal("entryentity.e_receivableamt"));
                }
            }
            // Example: reamount 1000 with entries 600 and 400 gives 1000, compareTo returns 0 and
            // the notice is dropped; with only 600 it is kept.
            if (myBillReamount.compareTo(dynamicObject.getBigDecimal("reamount")) < 0) {
                //认领金额小于待认领金额，则为有效的
                billList.add(dynamicObject);
            }
        }
        // Kept notices stay in their input order.
        return billList;
    }

    /**
     * With no view, useCache is false and putParentCacheValue ignores the null view, so the common
     * filter is always rebuilt and nothing is cached.
     */
    public static void saveLastestClaimRecord() {
        saveLastestClaimRecord(null);
    }

    public static void saveLastestClaimRecord(IFormView view) {

        // Uses the default-status cache key, and reads the cache only when a view is present.
        QFilter commonFilter = getNoticeCommonFilter(view,true,view != null);
        // One row per entryentity1 line; getMaxNoticeId needs claimtype and claimtypeid to skip
        // lines assigned to other users.
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("cas_claimannounce",
                "id,"
                        + "entryentity1.id,"
                        + "entryentity1.claimtype,"
                        + "entryentity1.claimtypeid", new QFilter[] {commonFilter});

        // Loads at most one record for the current user and UNDO_NOTICE type, highest id first, so
        // only the newest duplicate would be updated.
        DynamicObject[] subscriptRecordsOfClaimNotices = BusinessDataServiceHelper.load(
                "cas_claim_subscriptcache",
                "id,userid,lastestid,type",
                new QFilter[]{new QFilter("userid", "=", RequestContext.get().getCurrUserId()).and("type","=",SubscriptEnum.UNDO_NOTICE.getCode())},
                "id desc", 1);
        DynamicObject subscriptRecordsOfClaimNotice;
        // An existing record only has lastestid overwritten; userid and type already match the
        // query.
        if (ArrayUtils.isNotEmpty(subscriptRecordsOfClaimNotices)){
            subscriptRecordsOfClaimNotice = subscriptRecordsOfClaimNotices[0];
            subscriptRecordsOfClaimNotice.set("lastestid", getMaxNoticeId(dynamicObjects));
        } else {
            // No record yet, so a new one is created with user, type and the latest id.
            subscriptRecordsOfClaimNotice = BusinessDataServiceHelper.newDynamicObject("cas_claim_subscriptcache");
            subscriptRecordsOfClaimNotice.set("userid", RequestContext.get().getCurrUserId());
            subscriptRecordsOfClaimNotice.set("lastestid", getMaxNoticeId(dynamicObjects));
            subscriptRecordsOfClaimNotice.set("type", SubscriptEnum.UNDO_NOTICE.getCode());
        }

        // A single save covers both the update case and the insert case.
        SaveServiceHelper.save(new DynamicObject[] {subscriptRecordsOfClaimNotice});
    }


    /**
     * Returns the largest entry line id the current user may see. Lines with claimtype 1 count
     * only when claimtypeid equals the current user. Example: (claimtype 1, other user, id 50) and
     * (claimtype 0, id 30) give 30.
     */
    public static Long getMaxNoticeId(List<DynamicObject> dynamicObjects) {

        List<Long> ids = new ArrayList<>();
        for (DynamicObject dynamicObject : dynamicObjects) {
            long claimtype = dynamicObject.getLong("entryentity1.claimtype");
            if (claimtype == 1 && dynamicObject.getLong("entryentity1.claimtypeid") != RequestContext.get().getCurrUserId()) {
                continue;
            }
            ids.add(dynamicObject.getLong("entryentity1.id"));
        }

        // An empty list gives 0, which is boxed into the returned Long.
        return ids.stream().mapToLong(Long::longValue).max().orElse(0);
    }

    /**
     * Runs two queries on the workflow route. The first finds the latest process instance for each
     * business key. The second returns the business keys of every comment row in those instances.
     * An empty input or no instances gives an empty set.
     */
    public static Set<Long> getBillRejectedInWf(Set<?> billIds) {
        Set<Long> idsSet = new HashSet<>();
        if (CollectionUtils.isEmpty(billIds)) {
            return idsSet;
        }

        // 单引号转义，避免拼接SQL被注入
        String idStr = "'" + billIds.stream().map(id -> id.toString().replace("'", "''")).collect(Collectors.joining("','")) + "'";
        String sql = "select FBUSINESSKEY,FPROCINSTID from t_wf_hiprocinst where FBUSINESSKEY in (%s) order by FBUSINESSKEY, fcreatedate asc";
        sql = String.format(sql, idStr);
        Map<String, Long> procInstMap = new HashMap<>();

        // try-with-resources closes the DataSet even if iterating it throws.
        try (DataSet ds = DB.queryDataSet("sss", DBRoute.workflow, sql)) {
            for (Row row : ds) {
                // Rows are ordered by creation time ascending, so later put calls overwrite
                // earlier ones and each key ends up with its newest instance.
                procInstMap.put(row.getString("FBUSINESSKEY"), row.getLong("FPROCINSTID"));
            }
        }

        // No process instance for any bill means no comments can exist, so the second query is
        // skipped.
        if (CollectionUtils.isEmpty(procInstMap)) {
            return idsSet;
        }

        sql = "select FBUSINESSKEY from T_WF_HICOMMENT where fprocinstid in (%s)";
        // Instance ids are numeric and are joined without quotes.
        idStr = procInstMap.values().stream().map(Object::toString).collect(Collectors.joining(","));
        sql = String.format(sql, idStr);

        try (DataSet ds = DB.queryDataSet("sss", DBRoute.workflow, sql)) {
            for (Row row : ds) {
                // FBUSINESSKEY must hold a numeric string; any other value makes parseLong throw
                // NumberFormatException.
                idsSet.add(Long.parseLong(row.getString("FBUSINESSKEY")));
            }
        }

        return idsSet;
    }

    /**
     * Refreshes the nearest ancestor page, or the source page itself, whose entity id equals
     * targetId; does nothing if none matches.
     */
    public static void refreshTargetParentPage(IFormView sourceView, String targetId) {
        IFormView targetView = getTargetPageView(sourceView, targetId);
        if (targetView == null) {
            return;
        }
        // The refresh is queued on the target view first, and sendFormAction then pushes that
        // pending action out through the source view's response.
        targetView.invokeOperation("refresh");
        // 将目标视图的刷新指令发送出去
        sourceView.sendFormAction(targetView);
    }

    /**
     * 获取指定标识的目标页面视图
     *
     * @param view     基准视图
     * @param targetId 目标页面标识
     * @return 从基准视图起沿父视图逐级查找到的最近的指定页面视图；如果没有找到，则返回null
     */
    private static IFormView getTargetPageView(IFormView view, String targetId) {
        // An empty targetId returns null at once instead of walking the parent chain.
        if (StringUtils.isEmpty(targetId)) {
            return null;
        }
        IFormView targetView = view;
        // The search starts at the given view itself, so it can match; a null view returns null.
        while (targetView != null) {
            if (StringUtils.equals(targetId, targetView.getEntityId())) {
                break;
            }
            targetView = targetView.getParentView();
        }
        return targetView;
    }

    /**
     * 标签页签上，以（描述（数量））方式展示数量
     *
     * @param sourceView    发生数据变化的视图
     * @param targetId      需要刷新tab对应页面标识
     * @param noticeTabList 通知单页面相关tab ID
     */
    public static void refreshTab(IFormView sourceView, String targetId, List<String> noticeTabList) {
        // 根据标识找到指定视图，通常是直接parent上需要更新tab的页面
        IFormView tabView = getTargetPageView(sourceView, targetId);
        // Without the tab-holding page there is no control to relabel.
        if (tabView == null) {
            return;
        }
        // 获取通知单列表视图
        IFormView noticeListView = RecClaimNoticeMobUtils.getTargetPageView(sourceView, "cas_claimanno_moblist");
        // 通知单的tab页上才有在tab上添加数量
        if (noticeListView != null && RecClaimNoticeMobUtils.isFromNoticeTabPage(noticeListView)) {
            for (String tabKey : noticeTabList) {
                String tabDesc = RecClaimNoticeMobUtils.getTabDescByTabKey(tabKey);
                // useCache true lets every tab in the loop reuse the common id set held in the
                // parent cache.
                QFilter filter = RecClaimNoticeMobUtils.getQFilter(noticeListView, tabKey, true);
                QFilter[] qFilters = filter.recombine();
                int tabCount;
                // A filter that reduces to a single id condition already carries the id set, so
                // its size is the count and no query is needed; otherwise the query runs and
                // repeated ids are counted once.
                if (1 == qFilters.length && "id".equals(qFilters[0].getProperty())) {
                    Set<Long> comFilterVal = (Set<Long>) qFilters[0].getValue();
                    tabCount = comFilterVal.size();
                } else {
                    DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("cas_claimannounce", "id", new QFilter[] {filter});
                    tabCount = RecClaimNoticeMobUtils.distinctByPrimaryKey(dynamicObjects).size();
                }
                TabPage tabPage = tabView.getControl(tabKey);
                if (tabPage != null) {
                    // Example: 150 notices show as "未处理(99+)", 5 as "未处理(5)"; an unknown tabKey
                    // yields an empty description such as "(5)".
                    LocaleString lString = new LocaleString(tabDesc + '(' + (tabCount >= 100 ? "99+" : tabCount) + ')');
                    tabPage.setText(lString);
                    // Each changed tab is updated and sent inside the loop, so a tab whose control
                    // is missing is simply skipped.
                    tabView.updateView(tabKey);
                    sourceView.sendFormAction(tabView);
                }
            }
        }
    }

    /**
     * 根据tab对应的key，获取对应的过滤条件（指定了业务状态过滤时，根据两个 in 方式返回）
     *
     * @param view   页面视图（包含可能存在的业务状态过滤）
     * @param tabKey tab对应key
     */
    public static QFilter getQFilter(IFormView view, String tabKey) {
        return getQFilter(view, tabKey, false);
    }

    /**
     * 根据tab对应的key，获取对应的过滤条件（指定了业务状态过滤时，根据两个 in 方式返回）
     *
     * @param view   页面视图（包含可能存在的业务状态过滤）
     * @param tabKey tab对应key
     */
    public static QFilter getQFilter(IFormView view, String tabKey, boolean useCache) {
        // Comma-separated business statuses chosen on the page; empty means no status filter.
        String statusFilterStr = view.getPageCache().get("pageCache_announceStatusFilter");
        QFilter filter;
        // 通知单页面
        if (RecClaimNoticeMobUtils.isFromNoticeTabPage(view)) {
            QFilter tabFilter = RecClaimMobListFilterProvider.getClaimNoticeTabFilter(tabKey);
            // With a status filter, the common set is built with isDefaultStatus false under its
            // own cache key, and claimstatus is added before returning.
            if (!StringUtils.isEmpty(statusFilterStr)) {
                QFilter commonFilter = RecClaimNoticeMobUtils.getNoticeCommonFilter(view,false,useCache);
                Set<Long> comFilterVal = (Set<Long>) commonFilter.getValue();
                Set<Long> tabFilterIds = getTabFilterValue(tabFilter,comFilterVal);
                QFilter filter1 = new QFilter("id", "in", tabFilterIds);
                // Example: "A,B" becomes claimstatus in [A, B].
                filter1 = filter1.and("claimstatus", "in", statusFilterStr.split(","));
                return filter1;
            }
            // 获取通用过滤条件
            QFilter commonFilter = RecClaimNoticeMobUtils.getNoticeCommonFilter(view, true,useCache);
            Set<Long> comFilterVal = (Set<Long>) commonFilter.getValue();
            Set<Long> tabFilterIds = getTabFilterValue(tabFilter,comFilterVal);

            filter = new QFilter("id", "in", tabFilterIds);
        } else {
            // Pages other than notice tabs use the announce filter directly; its boolean says
            // whether a status filter follows.
            if (!StringUtils.isEmpty(statusFilterStr)) {
                QFilter filter1 = RecClaimMobListFilterProvider.getClaimAnnounceFilter(true);
                filter1 = filter1.and("claimstatus", "in", statusFilterStr.split(","));
                return filter1;
            } else {
                filter = RecClaimMobListFilterProvider.getClaimAnnounceFilter(false);
            }
        }
        return filter;
    }

    /**
     * Works on a copy, so the caller's common set is never changed; a null common set starts
     * empty. Only a tab filter that recombines to a single id condition narrows it; otherwise the
     * common ids are returned as they are.
     */
    public static Set<Long> getTabFilterValue(QFilter tabFilter, Set<Long> commonFilterValue){
        Set<Long> tabFilterIds = commonFilterValue == null ? new HashSet<>(2) : new HashSet<>(commonFilterValue);

        QFilter[] qFilters = tabFilter.recombine();
        if (1 == qFilters.length && "id".equals(qFilters[0].getProperty())) {
            Set<Long> tabFilterValue = (Set<Long>) qFilters[0].getValue();
            switch (tabFilter.getCP()){
                // Example: common {1,2,3} with in {2,4} gives {2}; in with an empty set gives no
                // ids at all.
                case "in": {
                    if(tabFilterValue == null || tabFilterValue.isEmpty()){
                        tabFilterIds.clear();
                    }else{
                        tabFilterIds.retainAll(tabFilterValue);
                    }
                    break;
                }
                // Example: common {1,2,3} with not in {2} gives {1,3}; an empty not-in set removes
                // nothing.
                case "not in":{
                    if(tabFilterValue != null && !tabFilterValue.isEmpty()){
                        tabFilterIds.removeAll(tabFilterValue);
                    }
                    break;
                }
            }
        }
        return tabFilterIds;
    }

    /**
     * 获取认领中心页面指定页签对应的过滤条件，携带对应的业务状态过滤
     *
     * @param view   页面视图（包含可能存在的业务状态过滤）
     * @param tabKey 页签key
     */
    public static QFilter getClaimCenterQFilter(IFormView view, String tabKey) {
        // Uses the same status cache key as the notice tabs.
        String statusFilterStr = view.getPageCache().get("pageCache_announceStatusFilter");
        QFilter filter;
        // 业务状态过滤
        if (!StringUtils.isEmpty(statusFilterStr)) {
            // The boolean tells the provider whether a status filter will be added to this tab's
            // filter.
            filter = RecClaimMobListFilterProvider.getClaimCenterFilter(tabKey,true);
            filter= filter.and("claimstatus", "in", statusFilterStr.split(","));
        } else {
            filter = RecClaimMobListFilterProvider.getClaimCenterFilter(tabKey,false);
        }
        // 适配认领中心权限，过滤出有权限的组织下的数据
        String appId = view.getFormShowParameter().getAppId();
        // Permitted organizations for the current user, the app of the show parameter, the
        // claim-center bill entity and the given permission item.
        HasPermOrgResult permResult = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(),
                appId, "cas_claimcenterbill", RecClaimHelper.VIEW);
        // The org restriction is added only when the user lacks permission on all orgs.
        if (!permResult.hasAllOrgPerm()) {
            filter = filter.and(new QFilter("org", "in", permResult.getHasPermOrgs()));
        }
        //已确认tab页中确认人自己的为准，排除掉其他协同负责人的
        if (StringUtils.equals("confirmed_page", tabKey)) {
            // Only the confirmed tab is narrowed to rows the current user confirmed.
            filter = filter.and(new QFilter("confirmuser", "=", RequestContext.get().getCurrUserId()));
        }
        return filter;
    }

    /**
     * Checks the listType custom parameter; a missing parameter gives false.
     */
    public static boolean isFromNoticeTabPage(IFormView view) {
        // listType 为列表对应的页签标识
        return Arrays.asList("undo_page", "pending_page", "ignore_page")
                .contains(view.getFormShowParameter().getCustomParam("listType"));
    }

    /**
     * A null key gives false, since contains accepts null here.
     */
    public static boolean isFromNoticeTabPage(String key) {
        return Arrays.asList("undo_page", "pending_page", "ignore_page").contains(key);
    }

    /**
     * 根据主键 id 去重
     *
     * @param dynamicObjects 集合元素
     */
    public static List<DynamicObject> distinctByPrimaryKey(DynamicObjectCollection dynamicObjects) {
        // Keeps the first row for each id and preserves the original order.
        return dynamicObjects.stream()
                .filter(distinctByKey(dy -> dy.getLong("id")))
                .collect(Collectors.toList());
    }

    private static <T> Predicate<T> distinctByKey(Function<? super T, ?> keyExtractor) {
        // A new map is made on every call, so each predicate has its own set of seen keys and
        // should serve only one stream.
        Map<Object, Boolean> map = new ConcurrentHashMap<>();
        // putIfAbsent returns null only the first time a key is seen, so later duplicates are
        // filtered out.
        return t -> map.putIfAbsent(keyExtractor.apply(t), Boolean.TRUE) == null;
    }

    /**
     * Notice tab keys open that notice tab, "all" opens the all-notices page, and any other key,
     * including null, returns to the main page.
     */
    public static void jumpPageAfterOptByTabKey(AbstractFormPlugin formPlugin, String tabKey) {
        if (RecClaimNoticeMobUtils.isFromNoticeTabPage(tabKey)) {
            RecClaimPageJumpHandler.JumpToNoticeTabPage(formPlugin, tabKey);
        } else if (StringUtils.equals("all", tabKey)) {
            RecClaimPageJumpHandler.JumpToNoticeAllPage(formPlugin);
        } else {
            RecClaimPageJumpHandler.jumpTomainPage(formPlugin, null);
        }
    }

    /**
     * 获取tab说明
     *
     * @param tabKey tabPage key
     */
    public static String getTabDescByTabKey(String tabKey) {

        // A switch on a null String throws NullPointerException; unknown keys return an empty
        // string.
        switch (tabKey){
            case "undo_page":
                return ResManager.loadKDString("未处理", "RecClaimNoticeMobUtils_1", "fi-cas-mobile");
            case "pending_page":
                return ResManager.loadKDString("稍后处理", "RecClaimNoticeMobUtils_2", "fi-cas-mobile");
            case "ignore_page":
                return ResManager.loadKDString("我已忽略", "RecClaimNoticeMobUtils_3", "fi-cas-mobile");
            default:
                return "";
        }
    }

    /**
     * Rebuilds the common filter when the cache is bypassed or empty, and then always writes its
     * value back, so a fresh build replaces what was cached. Otherwise it rebuilds an id-in filter
     * from the cached JSON set.
     */
    private static QFilter getNoticeCommonFilter(IFormView view,boolean isDefaultStatus,boolean useCache){
        // Each status mode keeps its own cached set, so the two modes never overwrite each other.
        String cacheKey = isDefaultStatus ? DEF_COMM_FILTER_VAL : NO_MRG_COMM_FILTER_VAL;
        String comFilterValStr = RecClaimNoticeMobUtils.getParentCacheValue(view,cacheKey);
        QFilter commonFilter;
        if(!useCache || StringUtils.isBlank(comFilterValStr)){
            commonFilter = RecClaimMobListFilterProvider.getClaimNoticeCommonFilter(isDefaultStatus);
            RecClaimNoticeMobUtils.putParentCacheValue(view,cacheKey,SerializationUtils.toJsonString(commonFilter.getValue()));
        } else {
            Set<Long> comFilterVal = StringUtils.isBlank(comFilterValStr) ?
                    new HashSet<>(2) : (Set<Long>) SerializationUtils.fromJsonString(comFilterValStr,Set.class);
            commonFilter = new QFilter("id", "in", comFilterVal);
        }
        return commonFilter;
    }

    /**
     * Reads only the parent view's cache; a null view or a view without a parent gives null, so
     * such views always rebuild the common filter.
     */
    public static String getParentCacheValue(IFormView view,String cacheKey){
        if(view != null){
            IFormView parentView = view.getParentView();
            if(parentView != null){
                return  parentView.getPageCache().get(cacheKey);
            }
        }
        return null;
    }

    /**
     * Writes to the parent view's cache; with no view or no parent the value is dropped silently.
     */
    public static void putParentCacheValue(IFormView view,String cacheKey,String value){
        if(view != null){
            IFormView parentView = view.getParentView();
            if(parentView != null){
                parentView.getPageCache().put(cacheKey,value);
            }
        }
    }
}
