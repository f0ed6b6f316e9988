/* Stand-in for the host platform: the base of a form plug-in; the host gives it its view and fires its events. */
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.form.PageCache;
import kd.bos.form.control.Control;
import kd.bos.form.events.PreOpenFormEventArgs;

public class AbstractFormPlugin {

    private IFormView view;

    public void setView(IFormView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }

    public PageCache getPageCache() {
        return view.getPageCache();
    }

    public <T extends Control> T getControl(String key) {
        return view.getControl(key);
    }

    public void addClickListeners(String... keys) {
        for (String key : keys) {
            Control control = getControl(key);
            if (control != null) {
                control.addClickListener(this);
            }
        }
    }

    public void preOpenForm(PreOpenFormEventArgs e) {
    }

    public void registerListener(EventObject e) {
    }

    public void afterBindData(EventObject e) {
    }

    public void click(EventObject evt) {
    }
}
