/*
 * Wraps a collection for chained queries. filter, map and distinctBy each build a new collection
 * and return a fresh CollectionQuery over it, so calls can be chained. allMatch, any, first,
 * isEmpty and count read the wrapped items directly. The constructor stores the given collection
 * by reference, so later changes to it show in the query, while toList hands back a separate
 * ArrayList.
 */
package app.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CollectionQuery<T> {

    private final Collection<T> items;

    public CollectionQuery(Collection<T> items) {
        this.items = items;
    }

    public interface Predicate<T> { boolean test(T o); }

    public interface Transformer { Object apply(Object o); }

    public interface Mapper { Object apply(Object o); }

    public interface Supplier { Object apply(); }

    public interface BiConsumer { void accept(Object a, Object b); }

    public interface Consumer2<T> { void apply(T o); }

    /**
     * An empty collection gives true, since no item can fail the predicate.
     */
    public boolean allMatch(Predicate<T> predicate) {
        for (T o : this.items) {
            if (!predicate.test(o)) return false;
        }
        return true;
    }

    /**
     * An empty collection gives false.
     */
    public boolean any(Predicate<T> predicate) {
        for (T o : this.items) {
            if (predicate.test(o)) return true;
        }
        return false;
    }

    // Keeps the first item for each key
    public CollectionQuery distinctBy(Transformer transformer) {
        // The local map hides the items field. HashMap compares keys by equals and hashCode, and
        // values() comes back in hash order, not input order.
        Map items = new HashMap();
        for (Object item : this.items) {
            Object key = transformer.apply(item);
            if (!items.containsKey(key)) {
                items.put(key, item);
            }
        }
        return new CollectionQuery(items.values());
    }

    public CollectionQuery<T> filter(Predicate<T> predicate) {
        ArrayList<T> list = new ArrayList<T>();
        for (T o : this.items) {
            if (predicate.test(o)) list.add(o);
        }
        return new CollectionQuery<T>(list);
    }

    public T first() {
        // Stays null for an empty collection.
        T next = null;
        for (T o : this.items) {
            next = o;
            break;
        }
        return next;
    }

    public boolean isEmpty() {
        // A query whose first item is itself null also reports empty.
        return first() == null;
    }

    public CollectionQuery map(Transformer transformer) {
        ArrayList list = new ArrayList();
        for (Object o : this.items) {
            list.add(transformer.apply(o));
        }
        return new CollectionQuery(list);
    }

    public int count() {
        return this.items.size();
    }

    public ArrayList<T> toList() {
        return new ArrayList<T>(this.items);
    }


}
