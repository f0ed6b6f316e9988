/*
 * Opens the mobile home page over seeded rows and checks what its plug-in shows. The first test
 * compares each count label against bills in every status, workflow rows, notices and the user's
 * category rows. The second checks the two unread markers against the newest subscription rows.
 * The third clicks each entry panel and checks which form, tab and parent it opens.
 */
package kd.fi.cas.formplugin.mobile.recclaim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormView;

class RecClaimIndexMobPluginTest extends RecClaimTestBase {

    @Test
    void homePageCountsBillsByTabAndNoticesByCategory() {
        billsInEachStatus();
        bill(19, "C", "late", "2");
        // Bills 17 and 18 are created by user 1002. Only bill 18, which names the signed-in user
        // as auditor, counts for the user.
        sql("insert into cas_claimbill (id, creator, auditor, billstatus, rejectreason, claimstatus) values"
                + " (17, 1002, 0, 'A', ' ', '1'), (18, 1002, " + USER + ", 'B', ' ', '2')");
        // Bill 20 is a draft with multireceivingtype true. The draft count of 1 (bill 11 alone)
        // shows that bill 20 is left out.
        sql("insert into cas_claimbill (id, creator, multireceivingtype, billstatus, rejectreason) values (20, " + USER
                + ", true, 'A', ' ')");
        // Only bill 12's process has a comment row, so bill 12, not bill 11, counts as rejected
        // through workflow.
        sql("insert into t_wf_hiprocinst values (1, '12', now()), (2, '11', now())");
        sql("insert into t_wf_hicomment values (1, '12')");
        notice(101, "0", "1001");
        notice(102, "1", "1001");
        notice(103, "2", "1001");
        notice(104, "3", "1001");
        notice(105, "0", "1002");
        // The user has notice 102 pending (type 1) and notice 103 ignored (type 2); row 3 belongs
        // to user 1002 and does not count.
        sql("insert into cas_claim_category values (1, " + USER + ", 102, 1), (2, " + USER + ", 103, 2), (3, 1002, 101, 2)");

        FormView home = open("cas_claimindex_m", null, null);

        // The undone count of 1 is notice 101: notices 102 and 103 sit in categories, 104 has
        // status 3, and 105's claim type 1002 is not among the user's authority values.
        assertEquals("1", text(home, "label_undo_num"));
        assertEquals("1", text(home, "label_pending_num"));
        assertEquals("1", text(home, "label_tmp_num"));
        // 14, 15, 18 (audited by the user) and 19, which is rejected as well
        assertEquals("4", text(home, "label_doing_num"));
        // 12 by workflow, 13 and 19 by reason
        assertEquals("3", text(home, "labelap101"));
        assertEquals("1", text(home, "labelap121"));
    }

    @Test
    void unreadMarkersCompareWithTheNewestSubscriptionRows() {
        sql("insert into perm_userorg values (" + USER + ", 2001)");
        notice(101, "0", "1001");
        // assigned (claim type 1) to the user's org, not to the user: neither counted nor newer
        sql("insert into cas_claimannounce values (102, 'N-102', 1000, '0', '0', 1020, '1', '2001')");
        bill(13, "A", "wrong amount", "1");
        // the newest UNDO_NOTICE row (id 3) counts, older ones do not
        sql("insert into cas_claim_subscriptcache values (1, " + USER + ", 1, 1), (3, " + USER + ", 101, 1), (2, "
                + USER + ", 13, 2), (4, 1002, 1, 1)");

        FormView home = open("cas_claimindex_m", null, null);
        assertEquals("1", text(home, "label_undo_num"));
        // The stored ids 101 and 13 match the newest counted notice and the newest rejected bill,
        // so both markers stay hidden.
        assertEquals(Map.of("flexpanelap4", false, "flexpanelap41", false), home.getVisible());

        notice(103, "0", "1001");
        bill(14, "A", "no payer", "1");
        // Notice 103 and rejected bill 14 are newer than the stored ids, so a freshly opened home
        // page shows both markers.
        home = open("cas_claimindex_m", null, null);
        assertEquals(Map.of("flexpanelap4", true, "flexpanelap41", true), home.getVisible());
    }

    @Test
    void homePagePanelsOpenTheirPageOnTheirTab() {
        FormView home = open("cas_claimindex_m", null, null);
        Map<String, String> targets = Map.of("flexpanelap10", "cas_claimnotice_m undo_page",
                "flexpanelap11", "cas_claimnotice_m pending_page", "flexpanelap111", "cas_claimnotice_m ignore_page",
                "flexpanelap14", "cas_claimbill_m tabrough", "flexpanelap15", "cas_claimbill_m tabongoing",
                "flexpanelap141", "cas_claimbill_m tabrejected", "flexpanelap151", "cas_claimbill_m tabconfirmed",
                "all_claim_entry", "cas_claimanno_moblist all");
        // Each click must open exactly the named form, with listType set to the named tab key and
        // with the home page as parent.
        targets.forEach((key, target) -> {
            FormView opened = firstOpenedBy(() -> home.getControls().get(key).click());
            assertEquals(target, opened.getEntityId() + " " + opened.getFormShowParameter().getCustomParam("listType"));
            assertEquals("cas_claimindex_m", opened.getFormShowParameter().getParentFormId());
        });
        assertNull(firstOpenedBy(() -> home.getControls().get("vectorap1").click()));
    }
}
