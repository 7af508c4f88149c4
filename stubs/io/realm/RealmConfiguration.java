// Stand-in for Realm Java 4.x (io.realm), which ships only Android native code and needs a Gradle
// bytecode transformer, so it cannot run on this JVM. This package keeps the data in memory.
package io.realm;

/**
 * Names the store. The builder's settings (schema version, migration, compaction) concern the Realm
 * file; the in-memory store starts empty on every run, so they are accepted and not needed.
 */
public final class RealmConfiguration {

    // The app never names its Realm, so every configuration is the default file's.
    final String name = "default.realm";

    private RealmConfiguration() {
    }

    public static class Builder {

        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder migration(RealmMigration migration) {
            return this;
        }

        public Builder compactOnLaunch(CompactOnLaunchCallback compactOnLaunch) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
