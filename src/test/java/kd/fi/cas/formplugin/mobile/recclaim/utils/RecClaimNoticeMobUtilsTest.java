/*
 * Checks RecClaimNoticeMobUtils against seeded tables and open forms. The tests cover screening
 * out notices the user's own bills already cover, recording the newest notice line seen, and
 * spotting bills rejected in their latest workflow process. They also cover building the
 * notice-list and claim-center filters from the tab key and a cached status filter, relabelling
 * tab captions, refreshing a parent page and choosing the page to open after an operation. Several
 * tests open the home and notice pages first, so that a real list view holds the page cache these
 * helpers read.
 */
package kd.fi.cas.formplugin.mobile.recclaim.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.form.FormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.cas.formplugin.mobile.recclaim.RecClaimTestBase;

class RecClaimNoticeMobUtilsTest extends RecClaimTestBase {

    @Test
    void screenNoticeDropsNoticesThatTheUsersBillsCover() {
        notice(101, "0", "1001");
        notice(102, "0", "1001");
        notice(103, "0", "1001");
        // Bill 1 claims 600 + 400 = 1000 of notice 101 over two entry rows, its full amount, so
        // notice 101 is dropped. Notice 102 is claimed for only 600 of 1000 and stays, and notice
        // 103's bill belongs to another user.
        sql("insert into cas_claimbill (id, creator, claimno, \"entryentity.e_receivableamt\") values (1, " + USER
                + ", 'N-101', 600), (1, " + USER + ", 'N-101', 400), (2, " + USER + ", 'N-102', 600), (3, 1002, 'N-103', 1000)");

        assertEquals(List.of(102L, 103L), RecClaimNoticeMobUtils.screenNotice(
                QueryServiceHelper.query("cas_claimannounce", "id,billno,reamount", null)).stream()
                .map(notice -> notice.getLong("id")).sorted().collect(Collectors.toList()));
        assertTrue(RecClaimNoticeMobUtils.screenNotice(null).isEmpty());
    }

    @Test
    void latestClaimRecordIsInsertedThenUpdated() {
        notice(101, "0", "1001");
        sql("insert into perm_userorg values (" + USER + ", 2001)");
        // Notice 102 is assigned to the user's org 2001 through claim type '1'.
        sql("insert into cas_claimannounce values (102, 'N-102', 1000, '0', '0', 1020, '1', '2001')");

        RecClaimNoticeMobUtils.saveLastestClaimRecord();
        assertEquals(List.of(Map.of("userid", USER, "lastestid", 1010L, "type", 1)), subscriptions());

        notice(103, "0", "1001");
        // The second save rewrites the same single row to 1030 instead of adding one.
        RecClaimNoticeMobUtils.saveLastestClaimRecord();
        assertEquals(List.of(Map.of("userid", USER, "lastestid", 1030L, "type", 1)), subscriptions());
    }

    private static List<Map<String, Object>> subscriptions() {
        return DB.query("select userid, lastestid, type from cas_claim_subscriptcache", List.of()).stream()
                .map(Map::copyOf).collect(Collectors.toList());
    }

    @Test
    void billsRejectedInWorkflowHaveACommentInTheirLatestProcess() {
        // Bill 12 has two processes and only its earlier one has a comment. Bill 13's single
        // process has one, and bill 15 is not asked about.
        sql("insert into t_wf_hiprocinst values (1, '12', timestamp '2026-01-01 00:00:00'),"
                + " (2, '12', timestamp '2026-02-01 00:00:00'), (3, '13', timestamp '2026-01-01 00:00:00'), (4, '15', now())");
        sql("insert into t_wf_hicomment values (1, '12'), (3, '13'), (4, '15')");

        // Only each bill's latest process counts, so bill 12 is left out; bill 14 has no process.
        assertEquals(Set.of(13L), RecClaimNoticeMobUtils.getBillRejectedInWf(Set.of(12L, 13L, 14L)));
        assertTrue(RecClaimNoticeMobUtils.getBillRejectedInWf(Set.of(14L)).isEmpty());
    }

    @Test
    void noticeListFilterNarrowsTheCommonSetByTabAndStatus() {
        notice(101, "0", "1001");
        notice(102, "1", "1001");
        notice(103, "3", "1001");
        sql("insert into cas_claim_category values (1, " + USER + ", 102, 1)");
        // Opening the notice page from the home page opens the undo list inside it, and these
        // calls use that list's view.
        FormView page = open("cas_claimnotice_m", open("cas_claimindex_m", null, null), "undo_page");
        FormView list = (FormView) page.getView(page.getPageCache().get("cas_claimnotice_mundo_page"));

        QFilter undo = RecClaimNoticeMobUtils.getQFilter(list, "undo_page");
        // Without a cached status filter, the undo tab holds only notice 101: notice 102 is
        // pending and status-3 notice 103 is outside the default set.
        assertEquals("id in [101]", undo.getProperty() + " " + undo.getCP() + " " + undo.getValue());

        // A cached status filter "1,3" replaces the default statuses. Undo then gives notice 103,
        // since 102 is still pending, and pending gives notice 102.
        list.getPageCache().put("pageCache_announceStatusFilter", "1,3");
        assertEquals(Set.of(103L), ids("cas_claimannounce", RecClaimNoticeMobUtils.getQFilter(list, "undo_page")));
        assertEquals(Set.of(102L), ids("cas_claimannounce", RecClaimNoticeMobUtils.getQFilter(list, "pending_page")));

        // a cached common set is reused only when asked to
        notice(104, "0", "1001");
        list.getPageCache().put("pageCache_announceStatusFilter", "0");
        // Passing true reuses the set computed before notice 104 existed; without it the set is
        // rebuilt and takes in 104.
        assertEquals(Set.of(101L), ids("cas_claimannounce", RecClaimNoticeMobUtils.getQFilter(list, "undo_page", true)));
        assertEquals(Set.of(101L, 104L), ids("cas_claimannounce", RecClaimNoticeMobUtils.getQFilter(list, "undo_page")));

        // A list opened alone on "all" splits by no category, so pending notice 102 stays, while
        // status-3 notice 103 is left out by default.
        FormView all = open("cas_claimanno_moblist", null, "all");
        assertEquals(Set.of(101L, 102L, 104L), ids("cas_claimannounce", RecClaimNoticeMobUtils.getQFilter(all, "all")));
        all.getPageCache().put("pageCache_announceStatusFilter", "3");
        assertEquals(Set.of(103L), ids("cas_claimannounce", RecClaimNoticeMobUtils.getQFilter(all, "all")));
    }

    @Test
    void tabFilterValueNarrowsOnlyById() {
        Set<Long> common = Set.of(1L, 2L, 3L);
        // An id "in" filter intersects the common set: {1, 2, 3} with {2, 4} gives {2}. "not in"
        // removes its ids, giving {1, 3}. An empty "in" gives nothing and an empty "not in" keeps
        // all.
        assertEquals(Set.of(2L), RecClaimNoticeMobUtils.getTabFilterValue(new QFilter("id", "in", Set.of(2L, 4L)), common));
        assertEquals(Set.of(), RecClaimNoticeMobUtils.getTabFilterValue(new QFilter("id", "in", Set.of()), common));
        assertEquals(Set.of(1L, 3L), RecClaimNoticeMobUtils.getTabFilterValue(new QFilter("id", "not in", Set.of(2L)), common));
        assertEquals(common, RecClaimNoticeMobUtils.getTabFilterValue(new QFilter("id", "not in", Set.of()), common));
        // A filter not on id leaves the common set as it is, and a null common set gives an empty
        // result.
        assertEquals(common, RecClaimNoticeMobUtils.getTabFilterValue(new QFilter("1", "=", 1), common));
        assertEquals(Set.of(), RecClaimNoticeMobUtils.getTabFilterValue(new QFilter("id", "not in", Set.of(2L)), null));
    }

    @Test
    void claimCenterFilterKeepsPermittedOrgsAndTheUsersConfirmations() {
        // Row 201 is unmerged status 2 in org 1 and row 202 is status 4 in org 2. Rows 203 and 204
        // are status 3 in org 1, confirmed by the user and by user 1002, and row 205 is merged.
        sql("insert into cas_claimcenterbill (id, org, claimstatus, mergestatus, confirmuser) values (201, 1, '2', '0', 0),"
                + " (202, 2, '4', '0', 0), (203, 1, '3', '0', " + USER + "), (204, 1, '3', '0', 1002), (205, 1, '2', '1', 0)");
        sql("insert into perm_entityorg values (" + USER + ", null, 'cas_claimcenterbill', '47150e89000000ac', 1)");
        FormView center = open("cas_claimanno_moblist", null, null);

        // Doing keeps only row 201, since row 202's org is not permitted and row 205 is merged;
        // confirmed keeps the status-3 rows the user confirmed, so row 203.
        assertEquals(Set.of(201L), ids("cas_claimcenterbill", RecClaimNoticeMobUtils.getClaimCenterQFilter(center, "doing_page")));
        assertEquals(Set.of(203L), ids("cas_claimcenterbill", RecClaimNoticeMobUtils.getClaimCenterQFilter(center, "confirmed_page")));
        center.getPageCache().put("pageCache_announceStatusFilter", "3");
        // Status filter "3" puts both status-3 rows on the doing tab, whoever confirmed them.
        assertEquals(Set.of(203L, 204L), ids("cas_claimcenterbill", RecClaimNoticeMobUtils.getClaimCenterQFilter(center, "doing_page")));

        // A row with a null org grants every org, so org-2 row 202 joins. The blank status filter
        // brings back the default doing statuses, which hold 4 as well as 2.
        sql("insert into perm_entityorg values (" + USER + ", null, 'cas_claimcenterbill', '47150e89000000ac', null)");
        center.getPageCache().put("pageCache_announceStatusFilter", "");
        assertEquals(Set.of(201L, 202L), ids("cas_claimcenterbill", RecClaimNoticeMobUtils.getClaimCenterQFilter(center, "doing_page")));
    }

    @Test
    void refreshRelabelsTheNoticeTabsAndRefreshesTheTargetPage() {
        notice(101, "0", "1001");
        notice(102, "1", "1001");
        FormView home = open("cas_claimindex_m", null, null);
        FormView page = open("cas_claimnotice_m", home, "undo_page");
        FormView list = (FormView) page.getView(page.getPageCache().get("cas_claimnotice_mundo_page"));
        List<String> tabs = List.of("undo_page", "pending_page", "ignore_page");

        sql("insert into cas_claim_category values (1, " + USER + ", 102, 1)");
        // Captions are recounted from the list's view; with notice 102 now pending, undo counts
        // only notice 101.
        RecClaimNoticeMobUtils.refreshTab(list, "cas_claimnotice_m", tabs);
        assertEquals(List.of("未处理(1)", "稍后处理(1)", "我已忽略(0)"),
                tabs.stream().map(tab -> text(page, tab)).collect(Collectors.toList()));

        // The list's cached status filter "1" also narrows the captions, so undo loses status-0
        // notice 101.
        list.getPageCache().put("pageCache_announceStatusFilter", "1");
        RecClaimNoticeMobUtils.refreshTab(list, "cas_claimnotice_m", tabs);
        assertEquals(List.of("未处理(0)", "稍后处理(1)", "我已忽略(0)"),
                tabs.stream().map(tab -> text(page, tab)).collect(Collectors.toList()));

        // Only a parent with the given form id is refreshed, and only once. No parent matches
        // "cas_other", and the notice page between the list and the home page is not refreshed.
        RecClaimNoticeMobUtils.refreshTargetParentPage(list, "cas_claimindex_m");
        RecClaimNoticeMobUtils.refreshTargetParentPage(list, "cas_other");
        assertEquals(List.of("refresh"), home.getOperations());
        assertTrue(page.getOperations().isEmpty());
    }

    @Test
    void afterAnOperationTheTabKeyChoosesThePage() {
        AbstractFormPlugin plugin = new AbstractFormPlugin();
        plugin.setView(open("cas_claimanno_moblist", null, "pending_page"));
        Set<String> opened = new HashSet<>();
        for (String tabKey : new String[] {"pending_page", "all", "tabrough"}) {
            // Each tab key opens one form. A notice tab reopens the notice page on that tab, "all"
            // opens the full list, and a bill tab such as tabrough opens the home page with no
            // listType.
            FormView view = firstOpenedBy(() -> RecClaimNoticeMobUtils.jumpPageAfterOptByTabKey(plugin, tabKey));
            opened.add(view.getEntityId() + " " + view.getFormShowParameter().getCustomParam("listType"));
        }
        assertEquals(Set.of("cas_claimnotice_m pending_page", "cas_claimanno_moblist all", "cas_claimindex_m null"), opened);
    }
}
