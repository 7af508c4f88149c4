// Stand-in for Realm Java 4.x (io.realm), which ships only Android native code and needs a Gradle
// bytecode transformer, so it cannot run on this JVM. This package keeps the data in memory.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * The live result of a query: size, get and first always see the latest writes, while an
 * iterator walks the rows as they were when it was made. Listeners (the auto-updating adapters)
 * hear, on the looper of the thread that added them, of each commit that changes the rows or any
 * of their fields.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> implements OrderedRealmCollection<E> {

    private final RealmStore store;
    private final Class<E> type;
    private final Predicate<Object> where;
    private final Comparator<Object> order;
    private final Map<Runnable, Handler> listeners = new LinkedHashMap<>();
    private List<E> rows;
    private List<E> seen;
    private long version;

    RealmResults(RealmStore store, Class<E> type, Predicate<Object> where, Comparator<Object> order) {
        this.store = store;
        this.type = type;
        this.where = where;
        this.order = order;
    }

    private List<E> rows() {
        return store.locked(() -> {
            // Re-reads when the store version moved or a write is open, so another thread's commit
            // shows at once; in Realm it reaches a looper thread only at its next refresh.
            if (rows == null || version != store.version || store.writing) {
                rows = store.find(type, where, order);
                version = store.version;
            }
            return rows;
        });
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(rows()).iterator();
    }

    /** Throws IndexOutOfBoundsException when there are no results. */
    public E first() {
        List<E> current = rows();
        if (current.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return current.get(0);
    }

    /** The same results sorted by the field, an earlier sort breaking ties. */
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        Comparator<Object> by = RealmStore.order(type, new String[] {fieldName}, new Sort[] {sortOrder});
        return new RealmResults<>(store, type, where, order == null ? by : by.thenComparing(order));
    }

    public boolean deleteAllFromRealm() {
        List<E> current = new ArrayList<>(rows());
        store.delete(current);
        return !current.isEmpty();
    }

    void addListener(Runnable listener) {
        store.locked(() -> {
            Looper looper = Looper.myLooper();
            // Without a looper the listener runs on the committing thread, under the store's lock;
            // Realm throws IllegalStateException when a listener is added on a thread without a
            // looper.
            listeners.put(listener, looper == null ? null : new Handler(looper));
            seen = rows();
            store.watch(this, true);
            return null;
        });
    }

    void removeListener(Runnable listener) {
        store.locked(() -> {
            listeners.remove(listener);
            store.watch(this, !listeners.isEmpty());
            return null;
        });
    }

    /** Called by the store, under its lock, after each commit, with the rows that commit changed. */
    void onCommit(Set<RealmObject> changed) {
        List<E> current = rows();
        boolean same = current.size() == seen.size();
        for (int i = 0; same && i < current.size(); i++) {
            same = current.get(i) == seen.get(i) && !changed.contains(current.get(i));
        }
        seen = current;
        if (!same) {
            for (Map.Entry<Runnable, Handler> listener : new ArrayList<>(listeners.entrySet())) {
                if (listener.getValue() == null) {
                    listener.getKey().run();
                } else {
                    listener.getValue().post(listener.getKey());
                }
            }
        }
    }
}
