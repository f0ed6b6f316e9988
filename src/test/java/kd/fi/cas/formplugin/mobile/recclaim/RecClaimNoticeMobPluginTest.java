/*
 * Follows the notice page opened from the home page. Its three tab captions carry counts, and the
 * chosen tab opens its own notice list inside the tab. Choosing a tab whose list is already open
 * refreshes that list instead of opening another. The second test checks that the page is
 * cancelled when opened without a parent, and how the access-check plug-in treats other sources.
 */
package kd.fi.cas.formplugin.mobile.recclaim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.container.Tab;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.fi.cas.formplugin.mobile.recclaim.common.CasCheckAccessFormPlugin;

class RecClaimNoticeMobPluginTest extends RecClaimTestBase {

    @Test
    void noticePageCountsItsTabsAndShowsTheChosenTabsList() {
        // Seeds 120 notices, ids 1 to 120, all with status 0 and claim type 1001.
        sql("insert into cas_claimannounce select \"X\", 'N-' || \"X\", 1000, '0', '0', \"X\" * 10, '0', '1001' from system_range(1, 120)");
        // The user has notice 1 pending and notices 2 and 3 ignored, which leaves 117 undone; row
        // 4 belongs to user 1002.
        sql("insert into cas_claim_category values (1, " + USER + ", 1, 1), (2, " + USER + ", 2, 2), (3, " + USER
                + ", 3, 2), (4, 1002, 4, 2)");
        FormView home = open("cas_claimindex_m", null, null);

        FormView page = firstOpenedBy(() -> home.getControls().get("flexpanelap10").click());

        // 117 exceeds 99, so the caption shows 99+.
        assertEquals("未处理(99+)", text(page, "undo_page"));
        assertEquals("稍后处理(1)", text(page, "pending_page"));
        assertEquals("我已忽略(2)", text(page, "ignore_page"));
        // The list's page id is cached under the notice form id followed by the tab key.
        FormView undoList = (FormView) page.getView(page.getPageCache().get("cas_claimnotice_mundo_page"));
        assertEquals("cas_claimanno_moblist undo_page", undoList.getEntityId() + " " + undoList.getFormShowParameter().getTargetKey());

        // another tab recounts, then opens its own list
        sql("insert into cas_claim_category values (5, " + USER + ", 5, 1)");
        Tab tab = page.getControl("tabap");
        // Selecting the tab recounts, so the new row for notice 5 lifts pending from 1 to 2.
        FormView pendingList = firstOpenedBy(() -> tab.selectTab("pending_page"));
        assertEquals("稍后处理(2)", text(page, "pending_page"));
        assertEquals("pending_page", pendingList.getFormShowParameter().getCustomParam("listType"));

        // back on a tab whose list is open: that list is refreshed, none is opened
        assertNull(firstOpenedBy(() -> tab.selectTab("undo_page")));
        assertEquals(List.of("refresh"), undoList.getOperations());
        assertTrue(pendingList.getOperations().isEmpty());
    }

    @Test
    void noticePageOpensOnlyFromAParentPage() {
        FormView direct = open("cas_claimnotice_m", null, "undo_page");
        // Opened with no parent, the page is cancelled with this message and its default common
        // filter stays unset.
        assertEquals("不允许通过超链接直接打开页面。", direct.getCancelMessage());
        assertNull(direct.getPageCache().get("defaultCommonFilterValue"));

        FormView fromHome = open("cas_claimnotice_m", open("cas_claimindex_m", null, null), "undo_page");
        assertNull(fromHome.getCancelMessage());
        assertEquals("未处理(0)", text(fromHome, "undo_page"));

        // The plug-in leaves alone a source that is not a FormShowParameter, and a parameter that
        // names a parent form id passes as well.
        PreOpenFormEventArgs other = new PreOpenFormEventArgs("not a show parameter");
        new CasCheckAccessFormPlugin().preOpenForm(other);
        assertFalse(other.isCancel());
        FormShowParameter withParent = new FormShowParameter();
        withParent.setParentFormId("cas_claimindex_m");
        PreOpenFormEventArgs child = new PreOpenFormEventArgs(withParent);
        new CasCheckAccessFormPlugin().preOpenForm(child);
        assertFalse(child.isCancel());
    }
}
