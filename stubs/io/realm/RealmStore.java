// Stand-in for Realm Java 4.x (io.realm), which ships only Android native code and needs a Gradle
// bytecode transformer, so it cannot run on this JVM. This package keeps the data in memory.
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/**
 * The rows of one configuration, shared by all its Realm instances and threads under one lock. A
 * write transaction holds the lock from begin to commit; begin takes a snapshot of every row's
 * fields, so a cancel restores them and a commit tells the watched results which rows changed.
 * Rows are the model objects themselves; their stored fields are the declared non-static,
 * non-transient fields without @Ignore, read and written directly, never through setters.
 */
final class RealmStore {

    /**
     * Stores are keyed by configuration.name and kept in memory for the life of the process, so
     * nothing survives a restart, unlike Realm, which keeps each configuration's data in a file.
     */
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    private final ReentrantLock lock = new ReentrantLock();
    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
    private final Map<Class<?>, Map<Object, RealmObject>> keys = new HashMap<>();
    private final Set<RealmResults<?>> watched = identitySet();
    private Map<Class<?>, List<RealmObject>> tablesBefore;
    private Map<RealmObject, Object[]> valuesBefore;
    // Only true while the thread holding the lock is in a write transaction.
    boolean writing;
    // Advances on every commit, cancel and clear, so results know to query again.
    long version;

    static synchronized RealmStore of(RealmConfiguration configuration) {
        return STORES.computeIfAbsent(configuration.name, name -> new RealmStore());
    }

    <T> T locked(Supplier<T> action) {
        lock.lock();
        try {
            return action.get();
        } finally {
            lock.unlock();
        }
    }

    void begin() {
        lock.lock();
        if (writing) {
            lock.unlock();
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        writing = true;
        tablesBefore = new HashMap<>();
        valuesBefore = new IdentityHashMap<>();
        for (Map.Entry<Class<?>, List<RealmObject>> table : tables.entrySet()) {
            tablesBefore.put(table.getKey(), new ArrayList<>(table.getValue()));
            for (RealmObject row : table.getValue()) {
                valuesBefore.put(row, values(row));
            }
        }
    }

    void commit() {
        checkWriting();
        try {
            Set<RealmObject> changed = identitySet();
            if (!watched.isEmpty()) {
                for (List<RealmObject> table : tables.values()) {
                    for (RealmObject row : table) {
                        if (!Arrays.equals(valuesBefore.get(row), values(row))) {
                            changed.add(row);
                        }
                    }
                }
            }
            end();
            for (RealmResults<?> results : new ArrayList<>(watched)) {
                results.onCommit(changed);
            }
        } finally {
            lock.unlock();
        }
    }

    void cancel() {
        checkWriting();
        for (List<RealmObject> table : tables.values()) {
            for (RealmObject row : table) {
                row.valid = false;
            }
        }
        tables.clear();
        tables.putAll(tablesBefore);
        for (Map.Entry<RealmObject, Object[]> row : valuesBefore.entrySet()) {
            restore(row.getKey(), row.getValue());
            row.getKey().valid = true;
        }
        reindex();
        end();
        lock.unlock();
    }

    private void end() {
        writing = false;
        tablesBefore = null;
        valuesBefore = null;
        version++;
    }

    /** Empties the store, as deleting the Realm file does. */
    void clear() {
        locked(() -> {
            for (List<RealmObject> table : tables.values()) {
                for (RealmObject row : table) {
                    row.valid = false;
                }
            }
            tables.clear();
            keys.clear();
            watched.clear();
            version++;
            return null;
        });
    }

    private void checkWriting() {
        if (!lock.isHeldByCurrentThread() || !writing) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    void insert(Collection<? extends RealmObject> objects) {
        checkWriting();
        Map<RealmObject, RealmObject> done = new IdentityHashMap<>();
        for (RealmObject object : objects) {
            copyIn(object, done);
        }
    }

    /**
     * Upserts by primary key (a class without one gets a new row) and copies every field, linked
     * objects included, so the caller's object stays unmanaged. A stored row is left as it is.
     */
    private RealmObject copyIn(RealmObject object, Map<RealmObject, RealmObject> done) {
        if (object.store == this) {
            return object;
        }
        RealmObject row = done.get(object);
        if (row != null) {
            return row;
        }
        Class<? extends RealmObject> type = object.getClass();
        Field primaryKey = primaryKey(type);
        row = primaryKey == null ? null : keys(type).get(get(primaryKey, object));
        if (row == null) {
            row = newInstance(type);
            row.store = this;
            table(type).add(row);
            if (primaryKey != null) {
                keys(type).put(get(primaryKey, object), row);
            }
        }
        done.put(object, row);
        copyFields(object, row, linked -> copyIn(linked, done));
        return row;
    }

    <E extends RealmObject> List<E> copyOut(Iterable<E> rows) {
        return locked(() -> {
            Map<RealmObject, RealmObject> done = new IdentityHashMap<>();
            List<E> copies = new ArrayList<>();
            for (E row : rows) {
                copies.add((E) copyOut(row, done));
            }
            return copies;
        });
    }

    private static RealmObject copyOut(RealmObject row, Map<RealmObject, RealmObject> done) {
        RealmObject copy = done.get(row);
        if (copy == null) {
            copy = newInstance(row.getClass());
            done.put(row, copy);
            copyFields(row, copy, linked -> copyOut(linked, done));
        }
        return copy;
    }

    private static void copyFields(RealmObject from, RealmObject to, UnaryOperator<RealmObject> link) {
        for (Field field : fields(from.getClass())) {
            Object value = get(field, from);
            if (isList(field)) {
                List<Object> items = value == null ? new ArrayList<>() : new ArrayList<>((List<?>) value);
                items.replaceAll(item -> item instanceof RealmObject ? link.apply((RealmObject) item) : item);
                RealmList<Object> list = (RealmList<Object>) get(field, to);
                if (list == null) {
                    list = new RealmList<>();
                    set(field, to, list);
                }
                list.clear();
                list.addAll(items);
            } else {
                set(field, to, value);
            }
        }
    }

    /** Deletes the rows and takes them out of every list that links to them. */
    void delete(Collection<? extends RealmObject> rows) {
        checkWriting();
        Set<RealmObject> gone = identitySet();
        gone.addAll(rows);
        for (List<RealmObject> table : tables.values()) {
            table.removeIf(gone::contains);
            for (RealmObject row : table) {
                for (Field field : fields(row.getClass())) {
                    Object value = get(field, row);
                    if (value instanceof RealmList) {
                        ((RealmList<?>) value).removeIf(gone::contains);
                    }
                }
            }
        }
        for (RealmObject row : gone) {
            row.valid = false;
        }
        reindex();
    }

    void deleteAll(Class<? extends RealmObject> type) {
        delete(new ArrayList<>(table(type)));
    }

    <E> List<E> find(Class<E> type, Predicate<Object> where, Comparator<Object> order) {
        return locked(() -> {
            List<E> rows = new ArrayList<>();
            for (RealmObject row : table(type)) {
                if (where.test(row)) {
                    rows.add(type.cast(row));
                }
            }
            if (order != null) {
                rows.sort(order);
            }
            return rows;
        });
    }

    void watch(RealmResults<?> results, boolean on) {
        if (on) {
            watched.add(results);
        } else {
            watched.remove(results);
        }
    }

    private List<RealmObject> table(Class<?> type) {
        return tables.computeIfAbsent(type, t -> new ArrayList<>());
    }

    private Map<Object, RealmObject> keys(Class<?> type) {
        return keys.computeIfAbsent(type, t -> new HashMap<>());
    }

    private void reindex() {
        keys.clear();
        for (Map.Entry<Class<?>, List<RealmObject>> table : tables.entrySet()) {
            Field primaryKey = primaryKey(table.getKey());
            if (primaryKey != null) {
                for (RealmObject row : table.getValue()) {
                    keys(table.getKey()).put(get(primaryKey, row), row);
                }
            }
        }
    }

    private static Object[] values(RealmObject row) {
        List<Field> fields = fields(row.getClass());
        Object[] values = new Object[fields.size()];
        for (int i = 0; i < values.length; i++) {
            Object value = get(fields.get(i), row);
            values[i] = value instanceof RealmList ? new ArrayList<>((List<?>) value) : value;
        }
        return values;
    }

    private static void restore(RealmObject row, Object[] values) {
        List<Field> fields = fields(row.getClass());
        for (int i = 0; i < values.length; i++) {
            Field field = fields.get(i);
            if (isList(field) && values[i] != null) {
                RealmList<Object> list = (RealmList<Object>) get(field, row);
                if (list == null) {
                    list = new RealmList<>();
                    set(field, row, list);
                }
                list.clear();
                list.addAll((List<?>) values[i]);
            } else {
                set(field, row, values[i]);
            }
        }
    }

    // Query support: field paths, matching and ordering.

    static List<Field> fields(Class<?> type) {
        return FIELDS.computeIfAbsent(type, t -> {
            List<Field> fields = new ArrayList<>();
            for (Class<?> c = t; c != RealmObject.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()
                            && !field.isAnnotationPresent(Ignore.class)) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            return fields;
        });
    }

    static Field field(Class<?> type, String name) {
        if (RealmObject.class.isAssignableFrom(type)) {
            for (Field field : fields(type)) {
                if (field.getName().equals(name)) {
                    return field;
                }
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + type.getSimpleName());
    }

    /** Resolves a field name or a link path such as "categoryList.id". */
    static Field[] path(Class<?> type, String name) {
        String[] names = name.split("\\.");
        Field[] path = new Field[names.length];
        for (int i = 0; i < names.length; i++) {
            path[i] = field(type, names[i]);
            type = isList(path[i])
                    ? (Class<?>) ((ParameterizedType) path[i].getGenericType()).getActualTypeArguments()[0]
                    : path[i].getType();
        }
        return path;
    }

    /** A path through a list matches when any element matches; a null link matches nothing. */
    static boolean matches(Object object, Field[] path, int i, Predicate<Object> test) {
        Object value = get(path[i], object);
        if (i == path.length - 1) {
            return test.test(value);
        }
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                if (item != null && matches(item, path, i + 1, test)) {
                    return true;
                }
            }
            return false;
        }
        return value != null && matches(value, path, i + 1, test);
    }

    /** Orders by the fields in turn; false before true and nulls first when ascending. */
    static Comparator<Object> order(Class<?> type, String[] names, Sort[] sorts) {
        Field[] fields = new Field[names.length];
        for (int i = 0; i < names.length; i++) {
            fields[i] = field(type, names[i]);
        }
        return (a, b) -> {
            for (int i = 0; i < fields.length; i++) {
                int result = compare(get(fields[i], a), get(fields[i], b));
                if (result != 0) {
                    return sorts[i] == Sort.DESCENDING ? -result : result;
                }
            }
            return 0;
        };
    }

    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    private static Field primaryKey(Class<?> type) {
        for (Field field : fields(type)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    private static boolean isList(Field field) {
        return RealmList.class.isAssignableFrom(field.getType());
    }

    private static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static RealmObject newInstance(Class<? extends RealmObject> type) {
        try {
            Constructor<? extends RealmObject> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(type.getName() + " needs a no-argument constructor", e);
        }
    }

    static <T> Set<T> identitySet() {
        return Collections.newSetFromMap(new IdentityHashMap<>());
    }
}
