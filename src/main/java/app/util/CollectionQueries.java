package app.util;

import java.util.Arrays;
import java.util.List;

public abstract class CollectionQueries {

    public static CollectionQuery fromList(List list) {
        return new CollectionQuery(list);
    }

    public static CollectionQuery fromArray(Object[] list) {
        // Arrays.asList wraps the array, so later writes to the array show through.
        return new CollectionQuery(Arrays.asList(list));
    }
}
