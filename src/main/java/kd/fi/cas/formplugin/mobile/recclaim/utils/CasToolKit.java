/*
 * Treats null, a zero-length character sequence and an empty collection as empty; any other
 * object, even an empty map or array, counts as non-empty.
 */
package kd.fi.cas.formplugin.mobile.recclaim.utils;

import java.util.Collection;

public class CasToolKit {

    /**
     * null、空字符串、空集合均视为空
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            return ((CharSequence) obj).length() == 0;
        }
        return obj instanceof Collection && ((Collection<?>) obj).isEmpty();
    }

    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }
}
