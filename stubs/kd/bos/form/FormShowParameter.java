/* Stand-in for the host platform: what a form is opened with; each gets its own page id. */
package kd.bos.form;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class FormShowParameter {

    private static final AtomicLong PAGE_SEQUENCE = new AtomicLong();

    private final String pageId = "page" + PAGE_SEQUENCE.incrementAndGet();

    private final Map<String, Object> customParams = new LinkedHashMap<>();

    private String formId;

    private String parentFormId;

    private String appId;

    private String targetKey;

    public String getPageId() {
        return pageId;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public Object getCustomParam(String key) {
        return customParams.get(key);
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public String getParentFormId() {
        return parentFormId;
    }

    public void setParentFormId(String parentFormId) {
        this.parentFormId = parentFormId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /** The control of the parent form that the form opens inside, or null. */
    public String getTargetKey() {
        return targetKey;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }
}
