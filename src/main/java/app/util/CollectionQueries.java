/*
 * Static entry points that wrap a list, or an array through Arrays.asList, in a new
 * CollectionQuery.
 */
package app.util;

import java.util.Arrays;
import java.util.List;

public abstract class CollectionQueries {

    public static <T> CollectionQuery<T> fromList(List<T> list) {
        return new CollectionQuery<T>(list);
    }

    public static <T> CollectionQuery<T> from(T[] list) {
        return new CollectionQuery<T>(Arrays.asList(list));
    }
}
