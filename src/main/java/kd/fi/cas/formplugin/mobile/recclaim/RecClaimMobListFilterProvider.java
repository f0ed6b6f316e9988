/*
 * Builds QFilter conditions for the mobile claim notice and claim bill list tabs. Notice filters
 * start from RecClaimHelper's authority filter or a merge-status test. getClaimNoticeCommonFilter
 * resolves matching notices in memory and returns an id list, and getClaimNoticeTabFilter splits
 * them per tab using the user's rows in the category table that RecClaimIndexMobPlugin also reads.
 * Bill filters always restrict to bills the current user created or audited, then add status
 * conditions. The draft and rejected tabs also ask getBillRejectedInWf which status A bills came
 * back through workflow, so those move from draft to rejected.
 */
package kd.fi.cas.formplugin.mobile.recclaim;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.cas.formplugin.mobile.recclaim.constant.ClaimCategoryEnum;
import kd.fi.cas.formplugin.mobile.recclaim.enums.ClaimStatusEnum;
import kd.fi.cas.formplugin.mobile.recclaim.enums.MergeStatusEnum;
import kd.fi.cas.formplugin.mobile.recclaim.helper.RecClaimHelper;
import kd.fi.cas.formplugin.mobile.recclaim.utils.RecClaimNoticeMobUtils;

import org.apache.commons.lang3.StringUtils;

public class RecClaimMobListFilterProvider {

	private final static String ID = "id";

	private static final String ALGO = "kd.fi.cas.formplugin.mobile.recclaim.RecClaimMobListFilterProvider";

	/**
	 * 认领通知过滤条件
	 * 
	 * @param hasStatusFilter 是否状态过滤
	 * @return 返回状态过滤Q对象
	 */
	public static QFilter getClaimAnnounceFilter(boolean hasStatusFilter) {
		QFilter filter = RecClaimHelper.getAuthorityQfilter();
		// 状态
		filter = filter.and("mergestatus", "!=", MergeStatusEnum.MERGED.getValue());
		// A false flag limits notices to claimstatus 0 or 1; a true flag leaves status to the
		// caller.
		if (!hasStatusFilter) {
			filter = filter.and("claimstatus", "in", new String[] { "0", "1" });
		}
		return filter;
	}
	
	
	
	/**
	 * 认领通知过滤条件
	 * 
	 * @param tabKey 页签标识
	 * @param hasStatusFilter 是否状态过滤
	 * @return 返回状态过滤Q对象
	 */
	public static QFilter getClaimCenterFilter(String tabKey,boolean hasStatusFilter) {
		QFilter filter = new QFilter("mergestatus", "!=", MergeStatusEnum.MERGED.getValue());
		if (!hasStatusFilter) {
	        // confirmed_page takes the SURE status; any other key, null included since
	        // StringUtils.equals accepts it, takes claimstatus 2, 4 or 5.
	        if(StringUtils.equals(tabKey,"confirmed_page")) {
	        	filter = filter.and("claimstatus", "=", ClaimStatusEnum.SURE.getValue());
	        }else {
				filter = filter.and("claimstatus", "in", new String[] { "2","4","5" });
	        }
		}
		return filter;
	}

	/**
	 * 认领单“处理中”页签过滤条件
	 * 
	 * @return 根据claimbillstatus计算并返回“处理中”页签过滤条件
	 */
	public static QFilter getClaimBillDoingFilter() {
		long currUserId = RequestContext.get().getCurrUserId();
		QFilter userFilter = new QFilter("creator", "=", currUserId);
		userFilter = userFilter.or(new QFilter("auditor", "=", currUserId));

		// Matches the user's bills in status A or B, or in status C with claimstatus 1, 2, 4 or 5.
		QFilter statusFilter = new QFilter("billstatus", "in", new String[] { "A", "B" });
		QFilter auditFilter = new QFilter("billstatus", "=", "C");
		auditFilter = auditFilter.and("claimstatus", "in", new String[] { "1", "2", "4" ,"5"});
		statusFilter = statusFilter.or(auditFilter);
		return userFilter.and(statusFilter);
	}

	/**
	 * 认领单“已完成”页签过滤条件
	 * 
	 * @return 根据claimbillstatus计算并返回“已完成”页签过滤条件
	 */
	public static QFilter getClaimBillDoneFilter() {
		long currUserId = RequestContext.get().getCurrUserId();
		QFilter userFilter = new QFilter("creator", "=", currUserId);
		userFilter = userFilter.or(new QFilter("auditor", "=", currUserId));
		// Done means status C with claimstatus 3, or status H.
		QFilter filter1 = new QFilter("billstatus", "=", "C").and("claimstatus", "=", ClaimStatusEnum.SURE.getValue());
		QFilter filter2 = new QFilter("billstatus", "=", "H");
		return userFilter.and(filter1.or(filter2));
	}

	public static QFilter getClaimNoticeCommonFilter(Boolean isDefaultStatus) {
		// 权限过滤
		QFilter filter = RecClaimHelper.getAuthorityQfilter();

		// Every notice passing the authority filter is loaded, de-duplicated by key and screened
		// in memory. Merged notices are then dropped, and with isDefaultStatus only claimstatus 0,
		// 1 or 2 remain, so the database filter is reduced to the surviving ids.
		DynamicObjectCollection notices = QueryServiceHelper.query("cas_claimannounce",
				"id,billno,reamount,mergestatus,claimstatus", new QFilter[] { filter });
		List<DynamicObject> distinctNotices = RecClaimNoticeMobUtils.distinctByPrimaryKey(notices);
		// 通知过滤
		distinctNotices = RecClaimNoticeMobUtils.screenNotice(distinctNotices);

		Stream<DynamicObject> distinctNoticeStream = distinctNotices.stream().filter(
				notice -> !(MergeStatusEnum.MERGED.getValue().equals(notice.getString("mergestatus"))));

		if (isDefaultStatus) {
			distinctNoticeStream = distinctNoticeStream
					.filter(notice -> Arrays.asList("0", "1", "2").contains(notice.getString("claimstatus")));
		}
		Set<Long> ids =
				distinctNoticeStream.map(dy -> dy.getLong("id")).collect(Collectors.toSet());
		return new QFilter(ID, "in", ids);
	}

	/**
	 * 根据页签计算认领通知的过滤条件
	 * 
	 * @return 页签过滤条件
	 */
	public static QFilter getClaimNoticeTabFilter(String tabKey) {
		// The 1 = 1 condition is returned for tab keys outside the three cases, adding no
		// restriction.
		QFilter filter = new QFilter("1", "=", 1);
		long currUserId = RequestContext.get().getCurrUserId();
		QFilter cateFilter = new QFilter("userid", "=", currUserId);
		switch (tabKey) {
		case "undo_page":// 未处理页签
			// Unprocessed notices are those with no category row of this user of any type, so
			// pending and ignored ones are both excluded.
			filter = getIdFilter(cateFilter, "not in");
			break;
		case "pending_page":// 待定页签
			cateFilter = cateFilter.and("type", "=", ClaimCategoryEnum.PENDING_NOTICE.getCode());
			filter = getIdFilter(cateFilter, "in");
			break;
		case "ignore_page":// 忽略页签
			cateFilter = cateFilter.and("type", "=", ClaimCategoryEnum.IGNORE_BILL.getCode());
			filter = getIdFilter(cateFilter, "in");
			break;
		default:
			break;
		}
		return filter;
	}

	/**
	 * Collects noticeid values of the matching category rows into a set, so duplicates collapse,
	 * and applies qcp to the id field.
	 */
	private static QFilter getIdFilter(QFilter cateFilter, String qcp) {
		try (DataSet noticeIds = QueryServiceHelper.queryDataSet(ALGO, RecClaimIndexMobPlugin.CAS_CLAIM_CATEGORY,
				"noticeid", new QFilter[] { cateFilter }, null)) {

			Set<Long> pkIds = new HashSet<Long>();
			for (Row row : noticeIds) {
				pkIds.add(row.getLong("noticeid"));
			}
			return new QFilter(ID, qcp, pkIds);
		}
	}

	/**
	 * 收款认领单“暂存”页签过滤条件
	 * 
	 * @return 根据claimbillstatus计算并返回“暂存”页签过滤条件
	 */
	public static QFilter getClaimBillDraftFilter() {

		long currUserId = RequestContext.get().getCurrUserId();
		QFilter userFilter = new QFilter("creator", "=", currUserId);
		userFilter = userFilter.or(new QFilter("auditor", "=", currUserId));

		// Status A with rejectreason equal to a single space is queried over all users; the user
		// condition is only joined on return.
		QFilter noReasonDraftFilter = new QFilter("billstatus", "=", "A").and("rejectreason", "="," ");
		List<Object> claimBillIdLst = QueryServiceHelper.queryPrimaryKeys("cas_claimbill", new QFilter[] { noReasonDraftFilter }, null, -1);
		Set<Long> draftIds = new HashSet<>((Collection<? extends Long>) (List<?>) claimBillIdLst);
		Set<Long> rejectedInWf = RecClaimNoticeMobUtils.getBillRejectedInWf(draftIds);
		// With no workflow-rejected bill the plain condition is kept. If some were removed, the
		// remaining ids are listed, so set {1,2,3} with result {2} gives id in {1,3}. If none of
		// the returned ids were in the set, the plain condition is kept as well.
		if (CollectionUtils.isEmpty(rejectedInWf)) {
			return userFilter.and(noReasonDraftFilter);
		} else if (draftIds.removeAll(rejectedInWf)) {
			Long[] ids = new Long[draftIds.size()];
			draftIds.toArray(ids);
			QFilter draftFilter = new QFilter("id", "in",ids);
			return userFilter.and(draftFilter);
		} else {
			return userFilter.and(noReasonDraftFilter);
		}
	}

	/**
	 * 收款认领单“处理中”页签过滤条件
	 * 
	 * @return 根据claimbillstatus计算并返回“处理中”页签过滤条件
	 */
	public static QFilter getClaimBillOngoingFilter() {
		long currUserId = RequestContext.get().getCurrUserId();
		QFilter userFilter = new QFilter("creator", "=", currUserId);
		userFilter = userFilter.or(new QFilter("auditor", "=", currUserId));
		// Ongoing means status B, or status C with claimstatus other than 3, the same split as the
		// doing list in RecClaimIndexMobPlugin.
		QFilter filter1 = new QFilter("billstatus", "=", "B");
		QFilter filter2 = new QFilter("billstatus", "=", "C").and("claimstatus","!=", ClaimStatusEnum.SURE.getValue());
		return userFilter.and(filter1.or(filter2));
	}

	/**
	 * 收款认领单“已驳回”页签过滤条件
	 * 
	 * @return 根据claimbillstatus计算并返回“已驳回”页签过滤条件
	 */
	public static QFilter getClaimBillRejectedFilter() {
		long currUserId = RequestContext.get().getCurrUserId();
		QFilter userFilter = new QFilter("creator", "=", currUserId);
		userFilter = userFilter.or(new QFilter("auditor", "=", currUserId));
		//已驳回页签中，第一种类型单据则不将其过滤(因为他既有在暂存的，又有通过工作流退回到暂存，为区分，需单独考虑)
		QFilter noReasonFilter = new QFilter("rejectreason", "=", " ");
		QFilter hasReasonFilter = new QFilter("rejectreason", "!=", " ");
		QFilter draftStatusFilter = new QFilter("billstatus", "=", "A");
		List<Object> claimBillIds = QueryServiceHelper.queryPrimaryKeys("cas_claimbill", new QFilter[] { noReasonFilter.and(draftStatusFilter) }, null, -1);
		@SuppressWarnings("unchecked")
		Set<Long> draftIds = new HashSet<>((Collection<? extends Long>) (List<?>) claimBillIds);
		Set<Long> rejectedInWf = RecClaimNoticeMobUtils.getBillRejectedInWf(draftIds);
		QFilter wfRejectedFilter = new QFilter("id", "in", rejectedInWf);
		QFilter rejectedFilter = hasReasonFilter.or(draftStatusFilter.and(wfRejectedFilter));
		return userFilter.and(rejectedFilter);
	}

	/**
	 * 收款认领单“已确认”页签过滤条件
	 * 
	 * @return 根据claimbillstatus计算并返回“已确认”页签过滤条件
	 */
	public static QFilter getClaimBillConfirmedFilter() {
		long currUserId = RequestContext.get().getCurrUserId();
		QFilter userFilter = new QFilter("creator", "=", currUserId);
		userFilter = userFilter.or(new QFilter("auditor", "=", currUserId));
		// Confirmed means the user's bills in status C with claimstatus 3.
		QFilter filter1 = new QFilter("billstatus", "=", "C").and("claimstatus", "=", ClaimStatusEnum.SURE.getValue());
		return userFilter.and(filter1);
	}
}
