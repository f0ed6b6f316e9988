/*
 * Checks RecClaimHelper against seeded tables. It covers the authority filter built from the
 * user's id, orgs, roles and enabled groups, and how that filter narrows at 5000 values when an
 * extension switch is on. It also covers the mobile pre-checks that refuse notice and bill
 * actions, told apart by the tip text they return. The last tests cover the leaves of a merge tree
 * and the cached permission check, which holds only when the permission is granted for all orgs.
 */
package kd.fi.cas.formplugin.mobile.recclaim.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.fi.cas.formplugin.mobile.recclaim.RecClaimTestBase;
import kd.fi.cas.formplugin.mobile.recclaim.result.InvokeResult;

class RecClaimHelperTest extends RecClaimTestBase {

    @Test
    void authorityFilterHoldsTheUserOrgsRolesAndEnabledGroups() {
        sql("insert into perm_userorg values (1001, 2001), (1002, 2002)");
        sql("insert into perm_userrole values (1001, 'r01')");
        // Only group 3001 both belongs to the user and is flagged '1'. The expected set holds the
        // user id, org, role and that group, all as strings.
        sql("insert into fbd_usergroup values (3001, '1', 1001), (3002, '0', 1001), (3003, '1', 1002)");

        assertEquals(Set.of("1001", "2001", "r01", "3001"), RecClaimHelper.getAuthorityQfilter().getValue());
    }

    @Test
    void authorityFilterNarrowsToStoredClaimTypesAt5000IdsWhenSwitchedOn() {
        // 4999 roles plus the user id make exactly 5000 values.
        sql("insert into perm_userrole select 1001, 'r' || \"X\" from system_range(1, 4999)");
        sql("insert into cas_claimannounce (id, \"entryentity1.claimtypeid\") values (1, 'r7'), (2, 'r9'), (3, 'other')");
        assertEquals(5000, ((Set<?>) RecClaimHelper.getAuthorityQfilter().getValue()).size());

        // With the noticeQueryExt switch on, the set keeps only values that some notice stores as
        // its claim type, here r7 and r9.
        sql("insert into cas_extend_config values (1, 'noticeQueryExt', '1', 'true')");
        assertEquals(Set.of("r7", "r9"), RecClaimHelper.getAuthorityQfilter().getValue());

        sql("delete from cas_claimannounce where id < 3");
        // Once no stored claim type overlaps, the filter falls back to the user id alone.
        assertEquals(Set.of("1001"), RecClaimHelper.getAuthorityQfilter().getValue());
    }

    @Test
    void mobilePreChecksStopWhatOnlyTheWebClientHandles() {
        // Notice 301 has entry rows for receiving orgs 1 and 2. Notice 302's one receiving org 2
        // differs from its org 1. Notices 303 and 304 are partly confirmed, with claim statuses 2
        // and 3. Notice 305 has business type pay, and 306 has none of these traits.
        sql("insert into cas_claimcenterbill (id, billno, org, businesstype, partconfirmflag, claimstatus, \"entryentity.e_recorg\") values"
                + " (301, 'N-301', 1, 'rec', false, '2', 1), (301, 'N-301', 1, 'rec', false, '2', 2),"
                + " (302, 'N-302', 1, 'rec', false, '2', 2),"
                + " (303, 'N-303', 1, 'rec', true, '2', 1),"
                + " (304, 'N-304', 1, 'rec', true, '3', 1),"
                + " (305, 'N-305', 1, 'pay', false, '2', 2),"
                + " (306, 'N-306', 1, 'rec', false, '2', 1)");
        // Bills 21 to 24 claim notices 303, 302, 306 and 305 by bill number; notice 304 has no
        // bill.
        sql("insert into cas_claimbill (id, claimno) values (21, 'N-303'), (22, 'N-302'), (23, 'N-306'), (24, 'N-305')");

        // On confirm, 301 gets the non-unique payee tip, 302 the payee-not-fund-org tip and 303
        // the entry-line push-down tip; 304 and 305 pass.
        assertEquals("RecClaimHelper_0", tip(RecClaimHelper.mobileBeforeAccount(301L)));
        assertEquals("RecClaimHelper_3", tip(RecClaimHelper.mobileBeforeAccount(302L)));
        assertEquals("RecClaimHelper_1", tip(RecClaimHelper.mobileBeforeAccount(303L)));
        assertEquals("success", tip(RecClaimHelper.mobileBeforeAccount(304L)));
        assertEquals("success", tip(RecClaimHelper.mobileBeforeAccount(305L)));

        assertEquals("RecClaimHelper_2", tip(RecClaimHelper.mobileBeforeCancelAccount(303L)));
        assertEquals("RecClaimHelper_5", tip(RecClaimHelper.mobileBeforeCancelAccount(301L)));
        assertEquals("success", tip(RecClaimHelper.mobileBeforeCancelAccount(306L)));

        // mobileBeforeChange takes a claim-bill id and judges the notice that bill claims. Bill 21
        // on partly confirmed notice 303 and bill 22 on notice 302 are refused. Bill 24 on
        // pay-type notice 305 passes, and so does the unknown id 99.
        assertEquals("RecClaimHelper_4", tip(RecClaimHelper.mobileBeforeChange(21L)));
        assertEquals("RecClaimHelper_6", tip(RecClaimHelper.mobileBeforeChange(22L)));
        assertEquals("success", tip(RecClaimHelper.mobileBeforeChange(23L)));
        assertEquals("success", tip(RecClaimHelper.mobileBeforeChange(24L)));
        assertEquals("success", tip(RecClaimHelper.mobileBeforeChange(99L)));

        assertEquals("RecClaimHelper_4", tip(RecClaimHelper.mobileBeforeAppeal(303L)));
        assertEquals("RecClaimHelper_6", tip(RecClaimHelper.mobileBeforeAppeal(305L)));
        assertEquals("success", tip(RecClaimHelper.mobileBeforeAppeal(306L)));
    }

    /** Which tip a pre-check gave, by the text of each resource key, or success. */
    private static String tip(InvokeResult result) {
        if (Boolean.TRUE.equals(result.get("success"))) {
            return "success";
        }
        // Every refusal must also set showMessge to true.
        assertEquals(Boolean.TRUE, result.get("showMessge"));
        String text = (String) result.get("tipsMsg");
        List<String> keys = List.of("收款人不唯一的认领通知单确认", "按分录行下推的认领通知单确认", "按分录行下推的认领通知单取消",
                "收款人不等于资金组织的认领通知单确认", "部分确认认领结果过的认领通知单进行申诉或变更", "收款人不等于资金组织的认领通知单取消",
                "收款人不等于资金组织的认领通知单申诉");
        // The name comes from the key's position in the list, so RecClaimHelper_3 is the fourth
        // text; a text holding two keys would join two names.
        return keys.stream().filter(text::contains).map(key -> "RecClaimHelper_" + keys.indexOf(key))
                .collect(Collectors.joining());
    }

    @Test
    void childNoticesOfAMergeTreeAreItsLeaves() {
        // Parents by margeid: 1 is the root over 2 and 3, and 3 is over 4 and 5. So the leaves
        // below 1 are 2, 4 and 5, and inner node 3 is left out.
        sql("insert into cas_claimcenterbill (id, margeid) values (1, 0), (2, 1), (3, 1), (4, 3), (5, 3)");

        assertEquals(Set.of(2L, 4L, 5L), RecClaimHelper.getAllChildNoticeBill(1L).stream()
                .map(bill -> bill.getLong("id")).collect(Collectors.toSet()));
        // A leaf asked for itself returns itself, and a blank id returns nothing.
        assertEquals(List.of(4L), RecClaimHelper.getAllChildNoticeBill(4L).stream()
                .map(bill -> bill.getLong("id")).collect(Collectors.toList()));
        assertTrue(RecClaimHelper.getAllChildNoticeBill(" ").isEmpty());
    }

    @Test
    void cachedUserPermissionHoldsOnlyForAllOrgs() {
        sql("insert into bos_app values ('83bfebc8000017ac', 'cas')");
        sql("insert into perm_entityorg values (1001, '83bfebc8000017ac', 'cas_claimcenterbill', '47150e89000000ac', 7)");
        // A grant limited to org 7 is not enough.
        assertFalse(RecClaimHelper.getCacheUserPermission(USER, "cas", "cas_claimcenterbill", RecClaimHelper.VIEW));

        sql("insert into perm_entityorg values (1001, '83bfebc8000017ac', 'cas_claimcenterbill', '47150e89000000ac', null)");
        // A row with a null org grants all orgs, but only for the VIEW check, not for EDIT.
        assertTrue(RecClaimHelper.getCacheUserPermission(USER, "cas", "cas_claimcenterbill", RecClaimHelper.VIEW));
        assertFalse(RecClaimHelper.getCacheUserPermission(USER, "cas", "cas_claimcenterbill", RecClaimHelper.EDIT));
    }
}
