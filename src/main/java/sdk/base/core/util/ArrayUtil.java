/*
 * Copies an array into a resizable ArrayList, unlike the fixed-size view Arrays.asList returns.
 */
package sdk.base.core.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArrayUtil {

    /**
     * @return a new modifiable list holding the array's elements in order
     */
    public static <E> List<E> convert(E[] array) {
        return new ArrayList<E>(Arrays.asList(array));
    }
}
