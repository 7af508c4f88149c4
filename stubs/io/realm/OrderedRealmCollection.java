// Stand-in for Realm Java 4.x (io.realm), which ships only Android native code and needs a Gradle
// bytecode transformer, so it cannot run on this JVM. This package keeps the data in memory.
package io.realm;

import java.util.List;

/** A list of stored objects: RealmResults or RealmList. */
public interface OrderedRealmCollection<E> extends List<E> {
}
