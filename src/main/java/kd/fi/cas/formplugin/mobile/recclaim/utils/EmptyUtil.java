/*
 * Forwards both checks to CasToolKit, so the same null, empty-text and empty-collection rules
 * apply.
 */
package kd.fi.cas.formplugin.mobile.recclaim.utils;

public class EmptyUtil {

    public static boolean isEmpty(Object obj) {
        return CasToolKit.isEmpty(obj);
    }

    public static boolean isNoEmpty(Object obj) {
        return CasToolKit.isNotEmpty(obj);
    }
}
