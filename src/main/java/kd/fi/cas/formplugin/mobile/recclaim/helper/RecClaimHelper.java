/*
 * Static helpers for the mobile receipt-claim flow. They walk the merge tree of claim notice bills
 * (cas_claimcenterbill), build the claim-type filter for the current user, and run checks before
 * the mobile confirm, cancel-confirm, change and appeal actions. Each check queries the notice
 * together with the entry column e_recorg, so one row comes back per entry line. The first row
 * supplies the header fields, and the rows grouped by id supply the set of payee orgs. A check
 * returns an InvokeResult carrying a tip and the showMessge flag when the case must be handled in
 * the web client; otherwise it returns success true.
 */
package kd.fi.cas.formplugin.mobile.recclaim.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.fi.cas.formplugin.mobile.recclaim.result.InvokeResult;
import kd.fi.cas.formplugin.mobile.recclaim.utils.CasToolKit;
import kd.fi.cas.formplugin.mobile.recclaim.utils.EmptyUtil;

public class RecClaimHelper {
    public static final String VIEW = "47150e89000000ac";
    public static final String ADDNEW = "47156aff000000ac";
    public static final String EDIT = "4715a0df000000ac";

    /**
     * 递归获取指定收款通知单的所有非合并后单据
     */
    public static List<DynamicObject> getAllChildNoticeBill(Object noticePk) {
        // Leaves from every level of recursion collect in this list; a blank pk gives an empty
        // list.
        List<DynamicObject> childNoticeSet = new ArrayList<>();
        if (StringUtils.isNotBlank(noticePk)){
            // The bill is loaded in full because leaf bills are returned as complete objects.
            DynamicObject noticeBill = BusinessDataServiceHelper.loadSingle(noticePk, "cas_claimcenterbill");
            // The children are the bills whose margeid holds this bill's id, that is, the bills
            // merged into it.
            List<Object> childNotices = getChildNoticeBill(noticeBill.getPkValue());
            // A bill with children is a merge result, so it is replaced by its descendants. For
            // example, if A was merged from B and C, and C from D and E, the call for A returns
            // [B, D, E].
            if (childNotices.size() > 0){
                for (Object noticeId : childNotices) {
                    childNoticeSet.addAll(getAllChildNoticeBill(noticeId));
                }
            } else {
                // A bill with no children was never merged from others, so it is a leaf and is
                // kept.
                childNoticeSet.add(noticeBill);
            }
        }
        return childNoticeSet;
    }

    /**
     * 根据收款通知单Id获取指定收款通知单合并得到的单据
     */
    public static List<Object> getChildNoticeBill(Object noticePk) {
        // This finds only the direct children, one level down; getAllChildNoticeBill supplies the
        // recursion.
        QFilter margeid = new QFilter("margeid", "=", noticePk);
        return QueryServiceHelper.queryPrimaryKeys("cas_claimcenterbill", new QFilter[]{margeid}, null, -1);
    }


    /**
     * 当前登录人权限数据过滤：个人本身、个人所在组织、个人的角色，以及个人所在的用户组
     */
    public static QFilter getAuthorityQfilter() {
        // Every id a claim-type entry may carry for this user goes into one string set: the user
        // id, org ids, role ids and user group ids. They are mixed because the final filter
        // compares them all as strings.
        Set<String> claimtypeids = new HashSet<>();
        Long userId = RequestContext.get().getCurrUserId();
        claimtypeids.add(userId.toString());
        List<Long> orgs = PermissionServiceHelper.getUserOrgs(userId);
        if (orgs != null && !orgs.isEmpty()) {
            // Empty org ids are dropped through CasToolKit.isNotEmpty before the ids become
            // strings.
            Set<String> userOrgs = orgs.stream().filter(CasToolKit::isNotEmpty).map(String::valueOf).collect(Collectors.toSet());
            claimtypeids.addAll(userOrgs);
        }
        // Role ids are already strings and are added as they are.
        Set<String> rolesByUsers = PermissionServiceHelper.getRolesByUser(userId);
        if (!rolesByUsers.isEmpty()) {
            claimtypeids.addAll(rolesByUsers);
        }
        //个人所在的用户组 start
        QFilter userGroupFilter = new QFilter("entryentity.userfield", "=", userId)
                .and("enable", "=", "1");
        // Only the map keys, the enabled group ids that list this user in an entry row, are used.
        Map<Object, DynamicObject> userGroups = BusinessDataServiceHelper.loadFromCache("fbd_usergroup", "id", userGroupFilter.toArray());
        if (!userGroups.isEmpty()) {
            Set<String> idStrList = userGroups.keySet().stream().map(String::valueOf).collect(Collectors.toSet());
            claimtypeids.addAll(idStrList);
        }
        // 个人所在用户组 end
        if (claimtypeids.size() >= 5000 &&  noticeQueryExt()) {
            Set<String> bizIdSet = new HashSet<>(16);
            //查询表中已有的认领类型ID，与当前用户的权限ID取交集，减少过滤条件数量
            try (DataSet dataSet = DB.queryDataSet("distinctFclaimtypeid", new DBRoute("cas"), "select DISTINCT(fclaimtypeid) claid from t_cas_claimtype_e ")) {
                if (!dataSet.isEmpty()) {
                    for (Row row : dataSet) {
                        bizIdSet.add(row.getString("claid"));
                    }
                }
            }
            // The intersection keeps only ids that really occur in stored entries, so the filter
            // matches the same rows with fewer values. For example, 6000 user ids, 40 distinct
            // stored ids and 12 shared ones give a filter of 12 values.
            if (!bizIdSet.isEmpty()) {
                bizIdSet.retainAll(claimtypeids);
            }
            // When nothing is shared, or the table is empty, the user id alone is used, which
            // keeps the IN list non-empty. No stored entry could match the larger set either.
            if (!bizIdSet.isEmpty()) {
                claimtypeids = bizIdSet;
            } else {
                claimtypeids = Collections.singleton(userId.toString());
            }
        }
        // The filter tests the claimtypeid column of entryentity1 on the queried bill.
        return new QFilter("entryentity1.claimtypeid", "in", claimtypeids);
    }


    /**
     * 认领通知单查询优化扩展参数开关
     */
    private static boolean noticeQueryExt() {
        // The switch is the enabled cas_extend_config row whose number is noticeQueryExt, read
        // through the cache instead of the database on each call.
        QFilter numberFilter = new QFilter("number", "=", "noticeQueryExt");
        QFilter enable = new QFilter("enable", "=", "1");
        DynamicObject config = BusinessDataServiceHelper.loadSingleFromCache("cas_extend_config", "configvalue", new QFilter[]{numberFilter, enable});
        // Only the exact lowercase string "true" turns the switch on. A missing row or any other
        // value gives false.
        if (null != config && "true".equals(config.getString("configvalue"))) {
            return true;
        }
        return false;
    }


    public static Boolean getCacheUserPermission(Long userId, String appId, String entityId, String permItem) {
        Boolean result = false;
        IAppCache cache = AppCache.get("cas..TmcOrgDataHelper");
        String key = userId + "-" + entityId + "-" + permItem;
        cache.remove(key);
        String s = cache.get(key, String.class);
        if (CasToolKit.isEmpty(s)) {
            if (CasToolKit.isNotEmpty(appId)){
                // A non-empty appId is replaced by the id taken from its app metadata before the
                // permission call.
                appId = AppMetadataCache.getAppInfo(appId).getId();
            }
            HasPermOrgResult permOrgResult = PermissionServiceHelper.getAllPermOrgs(userId, appId, entityId, permItem);
            // This is true only when the user holds permItem on every org for the entity.
            // Permission on a list of specific orgs leaves the result false.
            if (permOrgResult.hasAllOrgPerm()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 移动端确认认领结果前校验
     * pk：认领通知单ID
     */
    public static InvokeResult mobileBeforeAccount(Object pk){
        InvokeResult invokeResult = new InvokeResult();
        QFilter qFilter = new QFilter("id", "=", pk);
        // Selecting the entry field returns one row per entry line, each repeating the header
        // fields. The header is therefore read from row 0, and the payee orgs are gathered across
        // all rows.
        DynamicObjectCollection noticeClaims = QueryServiceHelper.query("cas_claimcenterbill",
                "id,org,businesstype,partconfirmflag,claimstatus,entryentity.e_recorg",
                new QFilter[]{qFilter});
        if (EmptyUtil.isNoEmpty(noticeClaims)) {
            DynamicObject noticeClaim = noticeClaims.get(0);
            // Only notices with business type rec are restricted; all others fall through to
            // success.
            if (StringUtils.equals(noticeClaim.getString("businesstype"), "rec")){
                //这里查询的是分录上的字段值
                Map<Object, Set<Long>> noticeIdAndRecIdSetMap = noticeClaims.stream()
                        .collect(Collectors.groupingBy(o -> o.get("id"),
                                Collectors.mapping(o -> o.getLong("entryentity.e_recorg"), Collectors.toSet())));
                //根据ID取分录值
                Set<Long> recOrgIds = noticeIdAndRecIdSetMap.get(pk);
                // A notice with no payee orgs skips both org rules.
                if (recOrgIds != null && recOrgIds.size() > 0){
                    // More than one distinct payee is rejected first, so the single value compared
                    // below is the only payee. For example, entries with orgs {101, 102} stop here
                    // with RecClaimHelper_0.
                    if (recOrgIds.size() > 1){
                        // 移动端暂不支持收款人不唯一的认领通知单
                        invokeResult.setTipsMsg(ResManager.loadKDString("移动端暂不支持收款人不唯一的认领通知单确认认领结果，请前往网页端操作。",
                                "RecClaimHelper_0", "fi-cas-mobile"));
                        // The showMessge key, spelled as here, marks the result as a tip to
                        // display. Success is not set on this path.
                        invokeResult.put("showMessge", true);
                        return invokeResult;
                    }
                    //移动端暂不支持收款人不等于资金组织的认领通知单
                    long orgId = noticeClaim.getLong("org");
                    // The boxed payee id is unboxed for the != test, so values are compared, not
                    // references.
                    Long recOrgId = recOrgIds.iterator().next();
                    // The single payee must equal the header org. For example, org 101 with payee
                    // 101 passes, and payee 102 stops with RecClaimHelper_3.
                    if (orgId != recOrgId) {
                        invokeResult.setTipsMsg(ResManager.loadKDString("移动端暂不支持收款人不等于资金组织的认领通知单确认认领结果，请前往网页端操作。",
                        "RecClaimHelper_3", "fi-cas-mobile"));
                        invokeResult.put("showMessge", true);
                        return invokeResult;
                    }
                }
                String claimStatus = noticeClaim.getString("claimstatus");
                // A part-confirmed notice is stopped only in status 1, 2, 4 or 5. A part-confirmed
                // notice in any other status, or a notice that is not part-confirmed, passes.
                if (noticeClaim.getBoolean("partconfirmflag") &&
                    (StringUtils.equals(claimStatus, "1")
                     || StringUtils.equals(claimStatus, "2")
                     || StringUtils.equals(claimStatus, "4")
                     || StringUtils.equals(claimStatus, "5"))){
                    // 移动端不支持对按分录行下推的认领通知单确认认领结果
                    invokeResult.setTipsMsg(ResManager.loadKDString("移动端暂不支持按分录行下推的认领通知单确认认领结果，请前往网页端操作。",
                            "RecClaimHelper_1", "fi-cas-mobile"));
                    invokeResult.put("showMessge", true);
                    return invokeResult;
                }
            }
        }
        // This is reached when no rule fires, including when no notice matches pk.
        invokeResult.setSuccess(true);
        return invokeResult;
    }

    /**
     * 移动端取消确认认领结果前校验
     * pk：认领通知单ID
     */
    public static InvokeResult mobileBeforeCancelAccount(Object pk){
        // The query has the same shape as in the confirm check: one row per entry line, with the
        // header repeated.
        InvokeResult invokeResult = new InvokeResult();
        QFilter qFilter = new QFilter("id", "=", pk);
        DynamicObjectCollection noticeClaims = QueryServiceHelper.query("cas_claimcenterbill",
                "id,org,businesstype,partconfirmflag,claimstatus,entryentity.e_recorg",
                new QFilter[]{qFilter});
        if (EmptyUtil.isNoEmpty(noticeClaims)) {
            DynamicObject noticeClaim = noticeClaims.get(0);
            if (StringUtils.equals(noticeClaim.getString("businesstype"), "rec")){
                // Unlike the confirm check, any part-confirmed rec notice is rejected whatever its
                // status, and before the org rule runs.
                if (noticeClaim.getBoolean("partconfirmflag")){
                    // 移动端不支持对按分录行下推的认领通知单取消确认认领结果
                    invokeResult.setTipsMsg(ResManager.loadKDString("移动端暂不支持按分录行下推的认领通知单取消确认认领结果，请前往网页端操作。",
                            "RecClaimHelper_2", "fi-cas-mobile"));
                    invokeResult.put("showMessge", true);
                    return invokeResult;
                }
                //这里查询的是分录上的字段值
                Map<Object, Set<Long>> noticeIdAndRecIdSetMap = noticeClaims.stream()
                        .collect(Collectors.groupingBy(o -> o.get("id"),
                                Collectors.mapping(o -> o.getLong("entryentity.e_recorg"), Collectors.toSet())));
                //根据ID取分录值
                Set<Long> recOrgIds = noticeIdAndRecIdSetMap.get(pk);
                // 不是部分确认认领结果过的认领通知单才需要判收款人与认领通知单组织一致
                if (recOrgIds != null && recOrgIds.size() > 0){
                    // Several payees are allowed here as long as each equals the header org; the
                    // first mismatch stops with RecClaimHelper_5.
                    long orgId = noticeClaim.getLong("org");
                    //移动端暂不支持收款人不等于资金组织的认领通知单
                    for (Long recOrgId : recOrgIds) {
                        // recOrgId is unboxed, so the two ids are compared as long values.
                        if (orgId != recOrgId) {
                            invokeResult.setTipsMsg(ResManager.loadKDString("移动端暂不支持收款人不等于资金组织的认领通知单取消确认认领结果，请前往网页端操作。",
                                    "RecClaimHelper_5", "fi-cas-mobile"));
                            invokeResult.put("showMessge", true);
                            return invokeResult;
                        }
                    }
                }
            }
        }
        // Non-rec notices, notices without payees and unmatched ids all end here as success.
        invokeResult.setSuccess(true);
        return invokeResult;
    }

    /**
     * 移动端认领单变更前校验
     * claimBillPk：认领单ID
     */
    public static InvokeResult mobileBeforeChange(Object claimBillPk){
        // 参数为认领单ID，需要通过认领单的认领通知单号查询认领通知单
        InvokeResult invokeResult = new InvokeResult();
        // The claim bill is read only for claimno, which holds the bill number of its notice.
        DynamicObject claimBill = QueryServiceHelper.queryOne("cas_claimbill", "id,claimno",
                new QFilter[]{new QFilter("id", "=", claimBillPk)});
        if (EmptyUtil.isNoEmpty(claimBill)){
            // The notice is found by billno, not by id. If several notices share the number, only
            // the notice in the first row is checked.
            QFilter noticeClaimFilter = new QFilter("billno", "=", claimBill.getString("claimno"));
            DynamicObjectCollection noticeClaims = QueryServiceHelper.query("cas_claimcenterbill",
                    "id,org,businesstype,partconfirmflag,claimstatus,entryentity.e_recorg",
                    new QFilter[]{noticeClaimFilter});
            if (EmptyUtil.isNoEmpty(noticeClaims)) {
                DynamicObject noticeClaim = noticeClaims.get(0);
                if (StringUtils.equals(noticeClaim.getString("businesstype"), "rec")){
                    // Any part-confirmed rec notice blocks a change, whatever its status.
                    if (noticeClaim.getBoolean("partconfirmflag")){
                        // 移动端不支持对部分确认结果的认领通知单进行申诉或者变更
                        invokeResult.setTipsMsg(ResManager.loadKDString("移动端暂不支持部分确认认领结果过的认领通知单进行申诉或变更，请前往网页端操作。",
                                "RecClaimHelper_4", "fi-cas-mobile"));
                        invokeResult.put("showMessge", true);
                        return invokeResult;
                    }
                    //这里查询的是分录上的字段值
                    Map<Object, Set<Long>> noticeIdAndRecIdSetMap = noticeClaims.stream()
                            .collect(Collectors.groupingBy(o -> o.get("id"),
                                    Collectors.mapping(o -> o.getLong("entryentity.e_recorg"), Collectors.toSet())));
                    //根据ID取分录值
                    Set<Long> recOrgIds = noticeIdAndRecIdSetMap.get(noticeClaim.getLong("id"));
                    // The lookup uses row 0's id read as a long, so only that notice's payees are
                    // checked.
                    if (recOrgIds != null && recOrgIds.size() > 0){
                        long orgId = noticeClaim.getLong("org");
                        //移动端暂不支持收款人不等于资金组织的认领通知单
                        for (Long recOrgId : recOrgIds) {
                            if (orgId != recOrgId) {
                                invokeResult.setTipsMsg(ResManager.loadKDString("移动端暂不支持收款人不等于资金组织的认领通知单申诉或变更，请前往网页端操作。",
                                        "RecClaimHelper_6", "fi-cas-mobile"));
                                invokeResult.put("showMessge", true);
                                return invokeResult;
                            }
                        }
                    }
                }
            }
        }
        // A missing claim bill or notice also yields success, since no rule applies.
        invokeResult.setSuccess(true);
        return invokeResult;
    }

    /**
     * 移动端申诉前校验
     * pk：认领通知单ID
     */
    public static InvokeResult mobileBeforeAppeal(Object pk){
        // This takes a notice id, like the confirm checks, not a claim bill id as
        // mobileBeforeChange does.
        InvokeResult invokeResult = new InvokeResult();
        QFilter qFilter = new QFilter("id", "=", pk);
        DynamicObjectCollection noticeClaims = QueryServiceHelper.query("cas_claimcenterbill",
                "id,org,businesstype,partconfirmflag,claimstatus,entryentity.e_recorg",
                new QFilter[]{qFilter});
        if (EmptyUtil.isNoEmpty(noticeClaims)) {
            DynamicObject noticeClaim = noticeClaims.get(0);
            // The part-confirm rule needs business type rec, but the payee rule below runs for
            // every business type, unlike in mobileBeforeChange.
            if (StringUtils.equals(noticeClaim.getString("businesstype"), "rec")
                    && noticeClaim.getBoolean("partconfirmflag")){
                // 移动端不支持对部分确认结果的认领通知单进行申诉或者变更
                invokeResult.setTipsMsg(ResManager.loadKDString("移动端暂不支持部分确认认领结果过的认领通知单进行申诉或变更，请前往网页端操作。",
                        "RecClaimHelper_4", "fi-cas-mobile"));
                invokeResult.put("showMessge", true);
                return invokeResult;
            }
            //这里查询的是分录上的字段值
            Map<Object, Set<Long>> noticeIdAndRecIdSetMap = noticeClaims.stream()
                    .collect(Collectors.groupingBy(o -> o.get("id"),
                            Collectors.mapping(o -> o.getLong("entryentity.e_recorg"), Collectors.toSet())));
            //根据ID取分录值
            Set<Long> recOrgIds = noticeIdAndRecIdSetMap.get(noticeClaim.getLong("id"));
            // Every payee must equal the header org; the first mismatch stops with
            // RecClaimHelper_6, the same tip the change check uses.
            if (recOrgIds != null && recOrgIds.size() > 0){
                long orgId = noticeClaim.getLong("org");
                //移动端暂不支持收款人不等于资金组织的认领通知单
                for (Long recOrgId : recOrgIds) {
                    if (orgId != recOrgId) {
                        invokeResult.setTipsMsg(ResManager.loadKDString("移动端暂不支持收款人不等于资金组织的认领通知单申诉或变更，请前往网页端操作。",
                                "RecClaimHelper_6", "fi-cas-mobile"));
                        invokeResult.put("showMessge", true);
                        return invokeResult;
                    }
                }
            }
        }
        // Success is returned when the notice is absent or passes both rules.
        invokeResult.setSuccess(true);
        return invokeResult;
    }
}
