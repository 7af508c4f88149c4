// Stand-in for Realm Java 4.x (io.realm), which ships only Android native code and needs a Gradle
// bytecode transformer, so it cannot run on this JVM. This package keeps the data in memory.
package io.realm;

import java.util.Collections;

/**
 * Base of the stored models. A stored (managed) object is the row itself, so its setters write to
 * the store; an object the app makes stays unmanaged until insertOrUpdate copies it in.
 */
public abstract class RealmObject {

    // Set on rows of a store; null on unmanaged objects and detached copies.
    transient RealmStore store;
    transient boolean valid = true;

    public final void deleteFromRealm() {
        store.delete(Collections.singletonList(this));
    }

    /** False once the row is deleted; an unmanaged object is always valid. */
    public final boolean isValid() {
        return valid;
    }
}
