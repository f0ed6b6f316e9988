/*
 * Checks the filters RecClaimMobListFilterProvider builds for the notice and claim-bill lists,
 * either by the id set a filter holds or by the primary keys it selects from the seeded tables.
 * Notices are narrowed by status, merge state, claim type and the user's own bills. Notice tabs
 * are split by the user's category rows. Bill tabs are narrowed by bill status, reject reason,
 * workflow rejection and claim status.
 */
package kd.fi.cas.formplugin.mobile.recclaim;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;

class RecClaimMobListFilterProviderTest extends RecClaimTestBase {

    @Test
    void noticeCommonFilterKeepsScreenedUnmergedNoticesInDefaultStatuses() {
        notice(101, "0", "1001");
        notice(102, "2", "1001");
        notice(103, "3", "1001");
        notice(104, "0", "1001");
        notice(105, "0", "1001");
        notice(106, "0", "9999");
        // Merged notice 105 falls out of both variants.
        sql("update cas_claimannounce set mergestatus = '1' where id = 105");
        // the user's own claim bill covers notice 104
        sql("insert into cas_claimbill (id, creator, claimno, \"entryentity.e_receivableamt\") values (1, " + USER
                + ", 'N-104', 1000)");

        // Passing true also drops status-3 notice 103, while false keeps it. Notice 106 is out of
        // both because claim type 9999 is not among the user's authority values, and 104 because
        // the user's bill claims its full 1000.
        assertEquals(Set.of(101L, 102L), RecClaimMobListFilterProvider.getClaimNoticeCommonFilter(true).getValue());
        assertEquals(Set.of(101L, 102L, 103L), RecClaimMobListFilterProvider.getClaimNoticeCommonFilter(false).getValue());
    }

    @Test
    void noticeTabFilterSplitsByTheUsersCategoryRows() {
        // The user has notice 101 pending and 102 ignored; row 3 belongs to user 1002, so notice
        // 103 appears in no tab's id list.
        sql("insert into cas_claim_category values (1, " + USER + ", 101, 1), (2, " + USER + ", 102, 2), (3, 1002, 103, 1)");

        QFilter undo = RecClaimMobListFilterProvider.getClaimNoticeTabFilter("undo_page");
        assertEquals("id not in [101, 102]", undo.getProperty() + " " + undo.getCP() + " " + undo.getValue());
        QFilter pending = RecClaimMobListFilterProvider.getClaimNoticeTabFilter("pending_page");
        assertEquals("id in [101]", pending.getProperty() + " " + pending.getCP() + " " + pending.getValue());
        QFilter ignore = RecClaimMobListFilterProvider.getClaimNoticeTabFilter("ignore_page");
        assertEquals("id in [102]", ignore.getProperty() + " " + ignore.getCP() + " " + ignore.getValue());
        // A tab key outside the three notice tabs gets the always-true filter 1 = 1.
        QFilter other = RecClaimMobListFilterProvider.getClaimNoticeTabFilter("all");
        assertEquals("1 = 1", other.getProperty() + " " + other.getCP() + " " + other.getValue());
    }

    @Test
    void claimBillTabFiltersSelectTheUsersBillsByStatus() {
        billsInEachStatus();
        bill(17, "H", " ", "3");
        // Bill 18, another user's bill with no auditor, is in no tab, while bill 19, audited by
        // the user, joins ongoing and doing.
        sql("insert into cas_claimbill (id, creator, auditor, billstatus, rejectreason, claimstatus) values"
                + " (18, 1002, 0, 'A', ' ', '1'), (19, 1002, " + USER + ", 'B', ' ', '2')");

        assertEquals(Set.of(11L, 12L), ids("cas_claimbill", RecClaimMobListFilterProvider.getClaimBillDraftFilter()));
        // Before any workflow rows exist, bill 13 is rejected only for its non-blank reason, and
        // bills 11 and 12 are both drafts.
        assertEquals(Set.of(13L), ids("cas_claimbill", RecClaimMobListFilterProvider.getClaimBillRejectedFilter()));

        // bill 12 came back through workflow: it leaves the drafts for the rejected tab
        sql("insert into t_wf_hiprocinst values (1, '12', now())");
        sql("insert into t_wf_hicomment values (1, '12')");
        assertEquals(Set.of(11L), ids("cas_claimbill", RecClaimMobListFilterProvider.getClaimBillDraftFilter()));
        assertEquals(Set.of(12L, 13L), ids("cas_claimbill", RecClaimMobListFilterProvider.getClaimBillRejectedFilter()));

        // Doing is the union of drafts {11}, rejected {12, 13} and ongoing {14, 15, 19}; done
        // takes confirmed bill 16 and status-H bill 17.
        assertEquals(Set.of(14L, 15L, 19L), ids("cas_claimbill", RecClaimMobListFilterProvider.getClaimBillOngoingFilter()));
        assertEquals(Set.of(16L), ids("cas_claimbill", RecClaimMobListFilterProvider.getClaimBillConfirmedFilter()));
        assertEquals(Set.of(11L, 12L, 13L, 14L, 15L, 19L),
                ids("cas_claimbill", RecClaimMobListFilterProvider.getClaimBillDoingFilter()));
        assertEquals(Set.of(16L, 17L), ids("cas_claimbill", RecClaimMobListFilterProvider.getClaimBillDoneFilter()));
    }
}
