/*
 * Stand-in for the host platform: opens a form as the host does. It reads the form's metadata
 * from forms/<form id>.form (plug-in classes and controls, where the form has any), makes the
 * controls, creates the plug-ins, fires preOpenForm (a cancel stops the open and keeps its
 * message), then registerListener and afterBindData. Every form opened is kept under its page id.
 */
package kd.bos.form;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

public class FormView implements IFormView {

    private static final Map<String, FormView> VIEWS = new LinkedHashMap<>();

    private final FormShowParameter parameter;

    private final FormView parent;

    private final PageCache pageCache = new PageCache();

    private final Map<String, Control> controls = new LinkedHashMap<>();

    private final List<AbstractFormPlugin> plugins = new ArrayList<>();

    private final Map<String, Boolean> visible = new LinkedHashMap<>();

    private final List<String> operations = new ArrayList<>();

    private String cancelMessage;

    private FormView(FormShowParameter parameter, FormView parent) {
        this.parameter = parameter;
        this.parent = parent;
    }

    /** Opens a form; with a parent, as a child of that form. */
    public static FormView open(FormShowParameter parameter, FormView parent) {
        if (parent != null) {
            parameter.setParentFormId(parent.getEntityId());
        }
        FormView view = new FormView(parameter, parent);
        VIEWS.put(parameter.getPageId(), view);
        view.loadMetadata();
        PreOpenFormEventArgs args = new PreOpenFormEventArgs(parameter);
        for (AbstractFormPlugin plugin : view.plugins) {
            plugin.preOpenForm(args);
            if (args.isCancel()) {
                view.cancelMessage = args.getCancelMessage();
                return view;
            }
        }
        EventObject event = new EventObject(view);
        view.plugins.forEach(plugin -> plugin.registerListener(event));
        view.plugins.forEach(plugin -> plugin.afterBindData(event));
        return view;
    }

    /** Every form opened, in the order opened. */
    public static Collection<FormView> getViews() {
        return VIEWS.values();
    }

    private void loadMetadata() {
        InputStream in = FormView.class.getResourceAsStream("/forms/" + parameter.getFormId() + ".form");
        if (in == null) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null;) {
                String[] entry = line.trim().split("\\s*=\\s*");
                if (entry.length != 2 || line.startsWith("#")) {
                    continue;
                }
                Class<?> type = Class.forName(entry[1]);
                if (AbstractFormPlugin.class.isAssignableFrom(type)) {
                    AbstractFormPlugin plugin = (AbstractFormPlugin) type.getConstructor().newInstance();
                    plugin.setView(this);
                    plugins.add(plugin);
                } else {
                    controls.put(entry[0], (Control) type.getConstructor(String.class).newInstance(entry[0]));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("form " + parameter.getFormId(), e);
        }
    }

    public String getCancelMessage() {
        return cancelMessage;
    }

    public Map<String, Control> getControls() {
        return controls;
    }

    public Map<String, Boolean> getVisible() {
        return visible;
    }

    /** The operations invoked on this form, such as refresh. */
    public List<String> getOperations() {
        return operations;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public PageCache getPageCache() {
        return pageCache;
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public IFormView getView(String pageId) {
        return VIEWS.get(pageId);
    }

    @Override
    public String getEntityId() {
        return parameter.getFormId();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public void setVisible(Boolean show, String... keys) {
        for (String key : keys) {
            visible.put(key, show);
        }
    }

    @Override
    public void invokeOperation(String operationKey) {
        operations.add(operationKey);
    }

    @Override
    public void sendFormAction(IFormView view) {
        // the host pushes the view's pending actions to the client; there is no client here
    }

    @Override
    public void updateView(String key) {
        // the host redraws the control on the client; there is no client here
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        open(parameter, this);
    }
}
