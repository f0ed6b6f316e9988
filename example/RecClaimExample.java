/*
 * The start: plays the host's part for the mobile receipt-claim forms, on the host's stand-in.
 * It loads a data file of SQL inserts, signs the user in, opens a form directly (no parent form)
 * and then runs the actions: click:KEY clicks that control, tab:KEY chooses that tab page. An
 * action goes to the newest open form that holds the control. After the open and after each
 * action it prints every form opened so far. The plug-ins compute everything shown.
 *
 * Arguments: <data file> <user id> <form id> [click:KEY | tab:KEY]...
 */

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;

public class RecClaimExample {

    public static void main(String[] args) throws Exception {
        DB.execute(Files.readString(Path.of(args[0])));
        RequestContext.get().setCurrUserId(Long.parseLong(args[1]));
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(args[2]);
        FormView.open(parameter, null);
        print("open " + args[2]);
        for (int i = 3; i < args.length; i++) {
            String[] action = args[i].split(":", 2);
            FormView view = newestHolding(action[1]);
            if ("click".equals(action[0])) {
                view.getControls().get(action[1]).click();
            } else if ("tab".equals(action[0])) {
                Tab tab = (Tab) view.getControls().values().stream().filter(Tab.class::isInstance).findFirst().orElseThrow();
                tab.selectTab(action[1]);
            } else {
                throw new IllegalArgumentException("unknown action " + args[i]);
            }
            print(args[i]);
        }
    }

    private static FormView newestHolding(String key) {
        List<FormView> views = new ArrayList<>(FormView.getViews());
        Collections.reverse(views);
        return views.stream().filter(view -> view.getCancelMessage() == null && view.getControls().containsKey(key))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("no open form holds " + key));
    }

    private static void print(String step) {
        System.out.println("== after " + step);
        for (FormView view : FormView.getViews()) {
            FormShowParameter parameter = view.getFormShowParameter();
            System.out.println("form " + parameter.getFormId() + " (" + parameter.getPageId() + "), parent "
                    + parameter.getParentFormId() + (parameter.getTargetKey() == null ? "" : " in " + parameter.getTargetKey())
                    + ", params " + parameter.getCustomParams());
            if (view.getCancelMessage() != null) {
                System.out.println("  refused: " + view.getCancelMessage());
                continue;
            }
            for (Control control : view.getControls().values()) {
                if (control instanceof Label) {
                    System.out.println("  " + control.getKey() + ": " + ((Label) control).getText());
                } else if (control instanceof TabPage) {
                    System.out.println("  " + control.getKey() + ": " + ((TabPage) control).getText());
                }
            }
            if (!view.getVisible().isEmpty()) {
                System.out.println("  visible: " + view.getVisible());
            }
            System.out.println("  refreshed: " + Collections.frequency(view.getOperations(), "refresh") + " time(s)");
        }
    }
}
