/* Stand-in for the host platform: commons-lang3's StringUtils, plus isNotBlank for any object. */
package kd.bos.dataentity.utils;

public class StringUtils extends org.apache.commons.lang3.StringUtils {

    public static boolean isNotBlank(Object value) {
        return value != null && isNotBlank(value.toString());
    }
}
