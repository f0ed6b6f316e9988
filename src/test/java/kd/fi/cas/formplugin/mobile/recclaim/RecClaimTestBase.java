/*
 * Shared fixtures for the receipt-claim tests: row builders for notices and bills, and a helper
 * that runs a QFilter and collects the primary keys it selects. Further helpers open a form under
 * an optional parent, catch the first form an action opens and read a label or tab caption.
 * firstOpenedBy relies on FormView.getViews listing forms in opening order, with new ones at the
 * end.
 */
package kd.fi.cas.formplugin.mobile.recclaim;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** Empties the database before each test and signs in USER; rows are inserted by each test. */
public abstract class RecClaimTestBase {

    /**
     * Tests pass this id as text, "1001", as a notice's claim type, so the notice falls within the
     * user's authority values.
     */
    protected static final long USER = 1001L;

    @BeforeEach
    void emptyDatabase() {
        // Clears every table the tests insert into, so no rows carry over between tests.
        for (String table : List.of("cas_claimbill", "cas_claimannounce", "cas_claimcenterbill", "cas_claim_category",
                "cas_claim_subscriptcache", "cas_extend_config", "fbd_usergroup", "t_wf_hiprocinst", "t_wf_hicomment",
                "perm_userorg", "perm_userrole", "perm_entityorg", "bos_app")) {
            DB.execute("delete from " + table);
        }
        RequestContext.get().setCurrUserId(USER);
    }

    protected static void sql(String sql) {
        DB.execute(sql);
    }

    /** A notice with one claim-type line (id * 10) for claimTypeId, amount 1000, not merged. */
    protected static void notice(long id, String claimStatus, String claimTypeId) {
        // Values in order: id, bill number "N-<id>", amount 1000, merge status '0', claim status,
        // line id id*10 (1010 for notice 101), claim type '0' and claimTypeId. Claim bills point
        // at a notice through this bill number in claimno.
        sql("insert into cas_claimannounce values (" + id + ", 'N-" + id + "', 1000, '0', '" + claimStatus + "', "
                + id * 10 + ", '0', '" + claimTypeId + "')");
    }

    /** A claim bill created by USER. */
    protected static void bill(long id, String billStatus, String rejectReason, String claimStatus) {
        // In these tests a blank reject reason " " stands for no reason.
        sql("insert into cas_claimbill (id, creator, billstatus, rejectreason, claimstatus) values (" + id + ", " + USER
                + ", '" + billStatus + "', '" + rejectReason + "', '" + claimStatus + "')");
    }

    /** The user's bills: 11 and 12 drafts, 13 rejected with a reason, 14 and 15 in progress, 16 confirmed. */
    protected static void billsInEachStatus() {
        bill(11, "A", " ", "1");
        bill(12, "A", " ", "1");
        bill(13, "A", "wrong amount", "1");
        bill(14, "B", " ", "2");
        bill(15, "C", " ", "2");
        bill(16, "C", " ", "3");
    }

    protected static Set<Long> ids(String entityName, QFilter filter) {
        Set<Long> ids = new HashSet<>();
        // Keys are cast to Long, so the entity must have numeric ids.
        QueryServiceHelper.queryPrimaryKeys(entityName, filter.toArray(), null, -1).forEach(id -> ids.add((Long) id));
        return ids;
    }

    protected static FormView open(String formId, FormView parent, String listType) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setCustomParam("listType", listType);
        return FormView.open(parameter, parent);
    }

    /** The first form that the action opens. */
    protected static FormView firstOpenedBy(Runnable action) {
        int before = FormView.getViews().size();
        action.run();
        List<FormView> views = new ArrayList<>(FormView.getViews());
        // Counting before the action makes views.get(before) the first new form, even when the
        // action opens several.
        return views.size() > before ? views.get(before) : null;
    }

    protected static String text(FormView view, String key) {
        Control control = view.getControl(key);
        // Any control that is not a Label is cast to TabPage, and String.valueOf renders a null
        // caption as "null".
        return control instanceof Label ? ((Label) control).getText() : String.valueOf(((TabPage) control).getText());
    }
}
