// Stand-in for Realm Java 4.x (io.realm), which ships only Android native code and needs a Gradle
// bytecode transformer, so it cannot run on this JVM. This package keeps the data in memory.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Conditions are joined with AND, which binds tighter than or(); beginGroup/endGroup bracket them.
 * Each group is kept as a list of AND-terms joined by OR. Field names may be link paths through
 * lists ("keywords.string"); an unknown name throws IllegalArgumentException.
 */
public class RealmQuery<E extends RealmObject> {

    private final RealmStore store;
    private final Class<E> type;
    private final Deque<List<List<Predicate<Object>>>> groups = new ArrayDeque<>();
    private Comparator<Object> order;

    RealmQuery(RealmStore store, Class<E> type) {
        this.store = store;
        this.type = type;
        groups.push(newGroup());
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return where(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, String value, Case casing) {
        // equalsIgnoreCase folds case across Unicode; Realm's case-insensitive match folds only
        // Latin-1 letters.
        return where(fieldName, v -> v != null && ((String) v).equalsIgnoreCase(value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return where(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return where(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        // Lowercases with full Unicode rules; Realm folds case only for Latin-1 letters.
        String part = value.toLowerCase(Locale.ROOT);
        return where(fieldName, v -> v != null && ((String) v).toLowerCase(Locale.ROOT).contains(part));
    }

    public RealmQuery<E> lessThan(String fieldName, long value) {
        return where(fieldName, v -> v != null && ((Number) v).longValue() < value);
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return where(fieldName, v -> v != null);
    }

    public RealmQuery<E> beginGroup() {
        groups.push(newGroup());
        return this;
    }

    public RealmQuery<E> endGroup() {
        List<List<Predicate<Object>>> group = groups.pop();
        return add(row -> matches(group, row));
    }

    public RealmQuery<E> or() {
        groups.peek().add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        return sort(new String[] {fieldName}, new Sort[] {sortOrder});
    }

    public RealmQuery<E> sort(String[] fieldNames, Sort[] sortOrders) {
        order = RealmStore.order(type, fieldNames, sortOrders);
        return this;
    }

    public RealmResults<E> findAll() {
        List<List<Predicate<Object>>> group = new ArrayList<>();
        for (List<Predicate<Object>> terms : groups.getLast()) {
            group.add(new ArrayList<>(terms));
        }
        return new RealmResults<>(store, type, row -> matches(group, row), order);
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        return sort(fieldName, sortOrder).findAll();
    }

    /** Null when nothing matches. */
    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    private RealmQuery<E> where(String fieldName, Predicate<Object> test) {
        Field[] path = RealmStore.path(type, fieldName);
        return add(row -> RealmStore.matches(row, path, 0, test));
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        List<List<Predicate<Object>>> group = groups.peek();
        group.get(group.size() - 1).add(condition);
        return this;
    }

    private static List<List<Predicate<Object>>> newGroup() {
        List<List<Predicate<Object>>> group = new ArrayList<>();
        group.add(new ArrayList<>());
        return group;
    }

    private static boolean matches(List<List<Predicate<Object>>> group, Object row) {
        for (List<Predicate<Object>> terms : group) {
            if (terms.stream().allMatch(term -> term.test(row))) {
                return true;
            }
        }
        return false;
    }
}
