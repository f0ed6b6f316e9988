/*
 * Fills the mobile claim home page with per-tab counts and unread markers for the current user.
 * After data binding, getClaimPKDatas queries claim bills, the user's notice category rows and the
 * visible claim notices once. It files their ids into one map keyed by tab name. setNoticeLabel
 * and setBillLabel only read set sizes from that map, and setSubscript compares it with the user's
 * subscription rows. getClaimPKDatas must run first because it also sets maxNoticeId, which
 * setSubscript reads. Clicks on tab panels are routed through two static key maps to
 * RecClaimPageJumpHandler.
 */
package kd.fi.cas.formplugin.mobile.recclaim;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.cas.formplugin.mobile.recclaim.constant.ClaimCategoryEnum;
import kd.fi.cas.formplugin.mobile.recclaim.constant.SubscriptEnum;
import kd.fi.cas.formplugin.mobile.recclaim.enums.ClaimStatusEnum;
import kd.fi.cas.formplugin.mobile.recclaim.utils.RecClaimNoticeMobUtils;

/**
 * 收款认领（我的认领）移动端首页FormPlugin
 */
public class RecClaimIndexMobPlugin extends AbstractFormPlugin {

    /**
     * Query tag passed to every queryDataSet call in this class.
     */
    private static final String ALGO = "kd.fi.cas.formplugin.mobile.recclaim.RecClaimIndexMobPlugin";

    // 通知分类（待定/忽略）表
    public static final String CAS_CLAIM_CATEGORY = "cas_claim_category";

    // 通知待办订阅表
    public static final String CAS_CLAIM_SUBSCRIPT = "cas_claim_subscriptcache";

    /**
     * 通知认领入口
     */
    private static final String ALL_PAGE = "all_claim_entry";

    /**
     * 未认领页面
     */
    private static final String UNDO_PAGE = "flexpanelap10";

    /**
     * 待定页面
     */
    private static final String PENDING_PAGE = "flexpanelap11";

    /**
     * 忽略页面
     */
    private static final String IGNORE_PAGE = "flexpanelap111";

    /**
     * 暂存页面
     */
    private static final String TMP_PAGE = "flexpanelap14";

    /**
     * 处理中页面
     */
    private static final String DOING_PAGE = "flexpanelap15";

    /**
     * 已驳回页面
     */
    private static final String REJECT_PAGE = "flexpanelap141";

    /**
     * 已确认页面
     */
    private static final String CONFIRMED_PAGE = "flexpanelap151";

    private static final String SAVE_BILL_WITH_WORKFLOW = "saveBillWithWorkFlow";

    /**
     * Maps notice panel keys to tab names for the jump handler; the same names key the notice id
     * sets built in getClaimPKDatas.
     */
    private final static HashMap<String, String> noticeMap = new HashMap<>();

    /**
     * Maps bill panel keys to bill tab names, which also key the bill id sets in the data map.
     */
    private final static HashMap<String, String> billMap;

    /**
     * Highest id among unclaimed notices that are open to anyone or assigned to the current user;
     * written only by getClaimPKDatas and read by setSubscript.
     */
    private Long maxNoticeId = 0L;

    static {
        noticeMap.put(UNDO_PAGE, "undo_page");
        noticeMap.put(PENDING_PAGE, "pending_page");
        noticeMap.put(IGNORE_PAGE, "ignore_page");

        billMap = new HashMap<>();
        billMap.put(TMP_PAGE, "tabrough");
        billMap.put(DOING_PAGE, "tabongoing");
        billMap.put(REJECT_PAGE, "tabrejected");
        billMap.put(CONFIRMED_PAGE, "tabconfirmed");
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The two vector keys have no branch in click, so clicking them only runs super.click.
        this.addClickListeners(UNDO_PAGE, PENDING_PAGE, IGNORE_PAGE, TMP_PAGE, DOING_PAGE, REJECT_PAGE, CONFIRMED_PAGE,
                "vectorap1", "vectorap11", ALL_PAGE);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The label and marker methods below all read this one map, so each list is queried once
        // per binding. Every key they read must be present, because they call size() on the result
        // without a null check.
        Map<String, Set<Long>> dataCacheMap = getClaimPKDatas();
        // 设置通知描述信息
        setNoticeLabel(dataCacheMap);
        // 设置单据描述信息
        setBillLabel(dataCacheMap);
        // 设置订阅描述信息
        setSubscript(dataCacheMap);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Control) evt.getSource()).getKey();
        // The notice and bill maps share no key, so the order of these checks does not change the
        // target.
        if (noticeMap.containsKey(key)) {
            RecClaimPageJumpHandler.JumpToNoticeTabPage(this, noticeMap.get(key));
        } else if (billMap.containsKey(key)) {
            RecClaimPageJumpHandler.JumpToBillTabPage(this, billMap.get(key));
        } else if (ALL_PAGE.equals(key)) {
            RecClaimPageJumpHandler.JumpToNoticeAllPage(this);
        }
    }

    /**
     * 设置认领通知各页签的数量
     */

    private void setNoticeLabel(Map<String, Set<Long>> dataCacheMap) {

        // The undo_page set holds every notice in no category of this user that the user may
        // see by its claim type, so its size is the unclaimed count.
        Set<Long> undoPKs;
        /**
         * 未处理
         */
        undoPKs = dataCacheMap.get("undo_page");

        Label undoLabel = this.getControl("label_undo_num");
        undoLabel.setText(String.valueOf(undoPKs.size()));
        /**
         * 待定
         */
        Set<Long> pendingPks = dataCacheMap.get("pending_page");
        Label pendingLabel = this.getControl("label_pending_num");
        pendingLabel.setText(String.valueOf(pendingPks.size()));

    }
    /**
     * 设置收款认领单各页签的数量
     */

    private void setBillLabel(Map<String, Set<Long>> dataCacheMap) {
        /**
         * 暂存
         */
        Set<Long> draftList = dataCacheMap.get("tabrough");
        Label draftLabel = this.getControl("label_tmp_num");
        draftLabel.setText(String.valueOf(draftList.size()));
        /**
         * 处理中
         */
        Set<Long> doingList = dataCacheMap.get("tabongoing");
        Label doingLabel = this.getControl("label_doing_num");
        doingLabel.setText(String.valueOf(doingList.size()));
        /**
         * 已驳回
         */
        Set<Long> rejectList = dataCacheMap.get("tabrejected");
        // Rejected and confirmed counts go to labelap101 and labelap121 rather than to controls
        // named like the *_num labels.
        Label rejectLabel = this.getControl("labelap101");
        rejectLabel.setText(String.valueOf(rejectList.size()));
        /**
         * 已确认
         */
        Set<Long> confirmedList = dataCacheMap.get("tabconfirmed");
        Label confirmedLabel = this.getControl("labelap121");
        confirmedLabel.setText(String.valueOf(confirmedList.size()));
    }

    /**
     * 获得单据和通知列表对应的Set<Long>对象列表，为赋首页各Page待办数赋值做好准备
     */

    private Map<String, Set<Long>> getClaimPKDatas() {
        // Bills go into four tab sets and notices into three, all sized 16 initially; every set is
        // put even when empty so readers never get null.
        Map<String, Set<Long>> dataCacheMap = new HashMap<>(16);

        Set<Long> draftList = new HashSet<>(16);
        Set<Long> doingList = new HashSet<>(16);
        Set<Long> rejectList = new HashSet<>(16);
        Set<Long> confirmedList = new HashSet<>(16);
        /**
         * 得到有驳回意见的单据
         */
        Set<Long> hasReason = new HashSet<>(16);
        /**
         * 得到无驳回意见的单据
         */
        Set<Long> noReason = new HashSet<>(16);
        /**
         * 按认领单单据分类
         */
        QFilter notMultiReceivingTypeFilter = new QFilter("multireceivingtype", "!=", true);
        // Only bills the current user created or audited, and not flagged multireceivingtype.
        QFilter userFilter =
                new QFilter("creator", "=", Long.valueOf(RequestContext.get().getUserId())).or("auditor", "=",
                        Long.valueOf(RequestContext.get().getUserId()));
        String selectFields = "id, billstatus, rejectreason, claimstatus";
        try (DataSet dataSet =
                     QueryServiceHelper.queryDataSet(ALGO, "cas_claimbill", selectFields,
                             new QFilter[] {userFilter,notMultiReceivingTypeFilter}, null)) {
            for (Row r : dataSet) {
                long id = r.getLong("id");
                String billStatus = r.getString("billstatus");
                String rejectReason = r.getString("rejectreason");
                String claimStatus = r.getString("claimstatus");
                // A non-blank reject reason sends a bill to rejected whatever its status; a status
                // A bill with no reason is only a draft candidate until the workflow check below.
                // For example, A with a reason goes to hasReason, and A with a blank reason goes
                // to noReason.
                if (StringUtils.isNotBlank(rejectReason)) {
                    // 有驳回意见的认领单
                    hasReason.add(id);
                } else if ("A".equalsIgnoreCase(billStatus)) {
                    // 无驳回意见的暂存认领单
                    noReason.add(id);
                }
                // This test runs independently of the reason test above, so a bill with a reason
                // and status B or C is counted in rejected and also in doing or confirmed. For
                // example, C with claimstatus 3 is confirmed, C with 2 is doing, and A is neither.
                if ("B".equalsIgnoreCase(billStatus) || ("C".equalsIgnoreCase(billStatus) && !ClaimStatusEnum.SURE.getValue().equalsIgnoreCase(claimStatus))) {
                    doingList.add(id);
                } else if ("C".equalsIgnoreCase(billStatus) && ClaimStatusEnum.SURE.getValue().equalsIgnoreCase(claimStatus)) {
                    confirmedList.add(id);
                }
            }
        }

        // 判断noReason是否已驳回
        Set<Long> billsInWorkFlow = RecClaimNoticeMobUtils.getBillRejectedInWf(noReason);
        // Drafts that getBillRejectedInWf reports move to rejected and are removed from noReason
        // before it becomes the draft list, so no bill is in both tabs. For example, noReason
        // {1,2,3} with workflow result {2} gives rejected {2} and drafts {1,3}.
        rejectList.addAll(hasReason);
        rejectList.addAll(billsInWorkFlow);
        noReason.removeAll(billsInWorkFlow);
        draftList.addAll(noReason);

        dataCacheMap.put("tabrough", draftList);
        dataCacheMap.put("tabongoing", doingList);
        dataCacheMap.put("tabrejected", rejectList);
        dataCacheMap.put("tabconfirmed", confirmedList);

        /**
         * 缓存忽略和待定通知
         */
        Set<Long> ignoreInCategory = new HashSet<>(16);
        Set<Long> pendingInCategory = new HashSet<>(16);
        // Rows whose type string equals the IGNORE_BILL code mark ignored notices; every other
        // type counts as pending.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(ALGO, CAS_CLAIM_CATEGORY, "noticeid,type",
                new QFilter[] {new QFilter("userid", "=", Long.valueOf(RequestContext.get().getUserId()))}, null)) {
            for (Row row : dataSet) {
                long noticeId = row.getLong("noticeid");
                String type = row.getString("type");
                if (ClaimCategoryEnum.IGNORE_BILL.getCode().toString().equals(type)) {
                    ignoreInCategory.add(noticeId);
                } else {
                    pendingInCategory.add(noticeId);
                }
            }
        }
        // 对通知按状态分类 (未认领、待定、忽略)
        Set<Long> undoPKs = new HashSet<>(16);
        Set<Long> ignorePKs = new HashSet<>(16);
        Set<Long> pendingPKs = new HashSet<>(16);
        // 查询通知单获取待办任务
        String fields =   "id,billno,reamount,entryentity1,entryentity1.claimtype claimtype,entryentity1.claimtypeid claimtypeid";
        // Candidate notices come from the common filter with default statuses, an id list already
        // screened and stripped of merged notices.
        QFilter commonFilter = RecClaimMobListFilterProvider.getClaimNoticeCommonFilter(true);
        try (DataSet noticeDataSet =
                QueryServiceHelper.queryDataSet(ALGO, "cas_claimannounce", fields, new QFilter[] {commonFilter}, null)) {
            for (Row r : noticeDataSet) {
                long id = r.getLong("id");
                // Ignore is checked before pending, so a notice with both category rows counts as
                // ignored.
                if (ignoreInCategory.contains(id)) {
                    ignorePKs.add(id);
                } else if (pendingInCategory.contains(id)) {
                    pendingPKs.add(id);
                } else {
                    long claimType = r.getLong("claimtype");
                    // An uncategorized notice is counted as unclaimed, and its id may raise
                    // maxNoticeId, only when claimtype is not 1 or claimtypeid equals the current
                    // user. For example, claimtype 1 assigned to another user is skipped.
                    if (claimType != 1 || r.getLong("claimtypeid") == Long.parseLong(RequestContext.get().getUserId())) {
                        // 未认领
                        if (id > maxNoticeId) {
                            maxNoticeId = id;
                        }
                        undoPKs.add(id);
                    }
                }
            }
        }

        dataCacheMap.put("pending_page", pendingPKs);
        dataCacheMap.put("ignore_page", ignorePKs);
        dataCacheMap.put("undo_page", undoPKs);

        return dataCacheMap;
    }

    /**
     * 设置标记
     * 
     * @param dataCacheMap 数据Map集合
     */
    private void setSubscript(Map<String, Set<Long>> dataCacheMap) {


        // old keeps lastestid of the first UNDO_NOTICE row; rows come in descending id order, so
        // that is the newest one unless its value is 0. oldIds gathers every REJECT_BILL
        // lastestid.
        int count = 0;
        Long old = 0L;
        List<Long> oldIds = new ArrayList<>();

        // 统计未读通知
        try (DataSet subscripts = QueryServiceHelper.queryDataSet(ALGO, CAS_CLAIM_SUBSCRIPT, "id, lastestid,type",
                new QFilter[] {new QFilter("userid", "=", Long.valueOf(RequestContext.get().getUserId()))}, "id desc")) {
            for (Row row : subscripts) {
                int type = row.getInteger("type");
                if (SubscriptEnum.UNDO_NOTICE.getCode() == type) {
                    if (old == 0L) {
                        old = row.getLong("lastestid");
                    }
                } else if (SubscriptEnum.REJECT_BILL.getCode() == type) {
                    oldIds.add(row.getLong("lastestid"));
                }
            }
        }
        // 未读通知
        count = dataCacheMap.get("undo_page").size();
        // 如果本次ID与上次查询ID大，则需要标注
        if (count != 0 && maxNoticeId.compareTo(old) > 0) {
            // Marker flexpanelap4 shows only when unclaimed notices exist and maxNoticeId exceeds
            // the stored id. For example, maxNoticeId 105 against old 100 with three unclaimed
            // notices shows it, while old 105 hides it.
            this.getView().setVisible(Boolean.TRUE, "flexpanelap4");
        } else {
            this.getView().setVisible(Boolean.FALSE, "flexpanelap4");
        }

        // 驳回单据
        Set<Long> currentIds = dataCacheMap.get("tabrejected");
        // removeAll changes the set held in the map itself, so the count below is taken after
        // removal. The marker shows when any rejected bill id is missing from the stored ids. For
        // example, rejected {7,9} and oldIds [7] leave {9}, so it is shown.
        currentIds.removeAll(oldIds);
        count = dataCacheMap.get("tabrejected").size();
        if (count != 0 && currentIds.size() != 0) {
            this.getView().setVisible(Boolean.TRUE, "flexpanelap41");
        } else {
            this.getView().setVisible(Boolean.FALSE, "flexpanelap41");
        }
    }

}
