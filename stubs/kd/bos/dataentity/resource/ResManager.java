/* Stand-in for the host platform: resource texts; with no translations, the given text is the text. */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String project) {
        return text;
    }
}
