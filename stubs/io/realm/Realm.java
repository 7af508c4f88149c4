// Stand-in for Realm Java 4.x (io.realm), which ships only Android native code and needs a Gradle
// bytecode transformer, so it cannot run on this JVM. This package keeps the data in memory.
package io.realm;

import android.content.Context;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * An instance on one configuration's in-memory store (see RealmStore); every instance of a
 * configuration, on any thread, sees the same rows. The store starts empty on each run, and
 * deleteRealm empties it again (tests start from there).
 */
public class Realm {

    private static volatile RealmConfiguration defaultConfiguration;

    private final RealmStore store;
    private boolean closed;

    private Realm(RealmStore store) {
        this.store = store;
    }

    public static void init(Context context) {
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        // A new instance each call, usable on any thread; Realm caches one per thread and throws
        // IllegalStateException on use from another thread.
        return new Realm(RealmStore.of(defaultConfiguration));
    }

    /** Deletes every row of the configuration's store. */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        // Clears even while instances are open; Realm throws IllegalStateException then.
        RealmStore.of(configuration).clear();
        return true;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz);
    }

    /** Blocks while another thread is writing; throws if this thread already is. */
    public void beginTransaction() {
        store.begin();
    }

    public void commitTransaction() {
        store.commit();
    }

    /** Runs the transaction and commits it; if it throws, its changes are rolled back and it rethrows. */
    public void executeTransaction(Transaction transaction) {
        store.begin();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            store.cancel();
            throw e;
        }
        store.commit();
    }

    // The asynchronous transactions run on the calling thread: commit, then onSuccess; on failure
    // the transaction is rolled back, then onError runs (without one, the failure is rethrown).

    public void executeTransactionAsync(Transaction transaction) {
        executeTransactionAsync(transaction, null, null);
    }

    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess) {
        executeTransactionAsync(transaction, onSuccess, null);
    }

    public void executeTransactionAsync(Transaction transaction, Transaction.OnError onError) {
        executeTransactionAsync(transaction, null, onError);
    }

    /**
     * Realm runs the transaction on a background thread and posts the callbacks to the caller's
     * looper; here all of it ends before this returns.
     */
    private void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess, Transaction.OnError onError) {
        try {
            executeTransaction(transaction);
        } catch (RuntimeException | Error e) {
            if (onError == null) {
                throw e;
            }
            onError.onError(e);
            return;
        }
        if (onSuccess != null) {
            onSuccess.onSuccess();
        }
    }

    /** Copies the object into the store (see RealmStore.copyIn); the caller's object stays unmanaged. */
    public void insertOrUpdate(RealmObject object) {
        store.insert(Collections.singletonList(object));
    }

    public void insertOrUpdate(Collection<? extends RealmObject> objects) {
        store.insert(objects);
    }

    public void delete(Class<? extends RealmObject> clazz) {
        store.deleteAll(clazz);
    }

    /** Detached copies of the rows, their linked rows included. */
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> realmObjects) {
        return store.copyOut(realmObjects);
    }

    public void close() {
        // Reads and writes still work after this, unlike Realm, which throws
        // IllegalStateException.
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }
}
