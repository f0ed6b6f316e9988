/*
 * Stops a form from opening when it has no parent form, that is, when it is reached directly
 * rather than from another page. The check runs first in preOpenForm, and if it cancelled the
 * open, the base class handling is skipped. On cancel it sets the cancel flag and message, then
 * tries through reflection to show the same message in a custom window.
 */
package kd.fi.cas.formplugin.mobile.recclaim.common;

import java.lang.reflect.Method;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.fi.cas.formplugin.mobile.recclaim.utils.EmptyUtil;

/**
 * @desc: 权限管控表单插件，用于管控是否可以直接通过超链接打开页面，或者是否必须从父页面打开
 */
public class CasCheckAccessFormPlugin extends AbstractFormPlugin {

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {

        preOpenFormCheckAccess(e);
        if(e.isCancel()){
            // 权限管控时，出发cancel取消页面加载
            return;
        }
        super.preOpenForm(e);
    }

    /**
     * 打开页面前校验是否允许直接打开
     */
    private void preOpenFormCheckAccess(PreOpenFormEventArgs e)  {
        // Only FormShowParameter sources are checked; any other source opens without restriction.
        if(!(e.getSource() instanceof FormShowParameter)) {
            return;
        }
        FormShowParameter formShowParameter = (FormShowParameter) e.getSource();
        // 是否可以通过超链接直接打开单据 (默认不可以)
        boolean canOpenByHyperLink = isCanOpenPageByHyperlink();
        // isCanOpenPageByHyperlink always returns false, so this early return is never taken.
        if(canOpenByHyperLink){
            return;
        }
        // 是否超链接直接打开(即没有上级页面)
        if(isHyperlinkView(formShowParameter)){
            e.setCancel(true);
            String message = ResManager.loadKDString("不允许通过超链接直接打开页面。",
                    "TmcCheckAccessFormPlugin_0",
                    "tmc-fbp-formplugin");
            e.setCancelMessage(message);
            setCustomLicWindowMsg(e, message);
        }

    }

    /**
     * 是否超链接直接打开页面
     */
    private boolean isHyperlinkView(FormShowParameter formShowParameter) {
        // A null parameter or an empty parent form id both count as a direct open.
        return formShowParameter == null || EmptyUtil.isEmpty(formShowParameter.getParentFormId());
    }

    /**
     * 是否可以超链接打开页面
     */
    private boolean isCanOpenPageByHyperlink() {
        return false;
    }


    // 通过反射使用自定义弹窗内容
    private static void setCustomLicWindowMsg(PreOpenFormEventArgs evt, String customMsg) {
        try {
            // Any exception from the lookup or the call is swallowed, so the cancel and its
            // message set above still apply.
            Method method = PreOpenFormEventArgs.class.getDeclaredMethod("setCancelFormShowParameter", String.class);
            method.invoke(evt, customMsg);
        } catch (Exception e) {
            // 方法不可用时忽略，仅保留取消信息
        }
    }


}
