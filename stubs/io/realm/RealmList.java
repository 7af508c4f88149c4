// Stand-in for Realm Java 4.x (io.realm), which ships only Android native code and needs a Gradle
// bytecode transformer, so it cannot run on this JVM. This package keeps the data in memory.
package io.realm;

import java.util.ArrayList;

/**
 * A to-many link field. An unmanaged list is copied into the store by insertOrUpdate; a stored
 * row's list holds stored rows, and deleting a row removes it from every list.
 */
public class RealmList<E> extends ArrayList<E> implements OrderedRealmCollection<E> {
}
