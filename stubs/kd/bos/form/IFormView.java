/* Stand-in for the host platform: an open form as its plug-ins see it. */
package kd.bos.form;

import kd.bos.form.control.Control;

public interface IFormView {

    FormShowParameter getFormShowParameter();

    PageCache getPageCache();

    IFormView getParentView();

    IFormView getView(String pageId);

    String getEntityId();

    <T extends Control> T getControl(String key);

    void setVisible(Boolean visible, String... keys);

    void invokeOperation(String operationKey);

    void sendFormAction(IFormView view);

    void updateView(String key);

    void showForm(FormShowParameter parameter);
}
