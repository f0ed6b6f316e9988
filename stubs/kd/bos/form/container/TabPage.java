/* Stand-in for the host platform: a page of a tab control, with its title. */
package kd.bos.form.container;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;

public class TabPage extends Control {

    private LocaleString text;

    public TabPage(String key) {
        super(key);
    }

    public LocaleString getText() {
        return text;
    }

    public void setText(LocaleString text) {
        this.text = text;
    }
}
