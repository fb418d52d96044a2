/*
 * Null fallback helper: returns the value unless it is null.
 */
package sdk.base.core.util;

public class ObjectUtil {

    /**
     * @return value, or fallback when value is null
     */
    public static <T> T orDefault(T value, T fallback) {
        return value != null ? value : fallback;
    }
}
