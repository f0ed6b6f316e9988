/* Stand-in for the host platform: listens for a tab page being chosen. */
package kd.bos.form.control.events;

public interface TabSelectListener {

    void tabSelected(TabSelectEvent event);
}
