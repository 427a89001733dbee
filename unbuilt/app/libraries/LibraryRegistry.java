/*
 * Process-wide registry of library versions added at run time, shared through a single lazily
 * created instance. Writes and reads both lock on the set, and reads return snapshot copies.
 */
package app.libraries;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class LibraryRegistry {
    public final Set<LibraryVersion> libraries = new HashSet<>();
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    public static volatile LibraryRegistry instance = null;

    public LibraryRegistry() {
    }

    public static LibraryRegistry getInstance() {
        LibraryRegistry libraryRegistry = instance;
        if (libraryRegistry == null) {
            synchronized (LibraryRegistry.class) {
                libraryRegistry = instance;
                if (libraryRegistry == null) {
                    libraryRegistry = new LibraryRegistry();
                    instance = libraryRegistry;
                }
            }
        }
        return libraryRegistry;
    }

    public Set<LibraryVersion> getLibraries() {
        Set<LibraryVersion> unmodifiableSet;
        synchronized (this.libraries) {
            // A read-only copy taken under the lock, so later registrations don't change it.
            unmodifiableSet = Collections.unmodifiableSet(new HashSet<>(this.libraries));
        }
        return unmodifiableSet;
    }

    public void register(String libraryName, String version) {
        synchronized (this.libraries) {
            // Adding the same name and version again leaves the set unchanged, because
            // LibraryVersion compares by both fields.
            this.libraries.add(LibraryVersion.create(libraryName, version));
        }
    }
}
