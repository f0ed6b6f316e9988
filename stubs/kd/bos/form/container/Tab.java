/* Stand-in for the host platform: a tab control; choosing a page reaches its listeners. */
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;

public class Tab extends Control {

    private final List<TabSelectListener> listeners = new ArrayList<>();

    public Tab(String key) {
        super(key);
    }

    public void addTabSelectListener(TabSelectListener listener) {
        listeners.add(listener);
    }

    /** The user chooses the tab page with this key. */
    public void selectTab(String tabKey) {
        listeners.forEach(listener -> listener.tabSelected(new TabSelectEvent(this, tabKey)));
    }
}
