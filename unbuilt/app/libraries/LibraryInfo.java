/*
 * Builds a text describing library versions. The set supplied through dependency injection is
 * joined once, at construction, and the registry's libraries are appended each time describe runs.
 * getComponent declares a Library component that needs the set of all LibraryVersion entries. That
 * component builds instances through create, which pairs the set with the shared LibraryRegistry.
 */
package app.libraries;

import java.util.Iterator;
import java.util.Set;

import md.Component;
import md.ComponentFactory;
import md.Dependency;
import md.DependencyContainer;

public class LibraryInfo implements Library {
    public final LibraryRegistry registry;
    public final String versionString;

    public LibraryInfo(Set<LibraryVersion> set, LibraryRegistry libraryRegistry) {
        this.versionString = joinVersions(set);
        this.registry = libraryRegistry;
    }

    public static Component<Library> getComponent() {
        return Component.builder(Library.class).add(Dependency.setOf(LibraryVersion.class)).factory(new ComponentFactory() {
            @Override // md.ComponentFactory
            public final Object create(DependencyContainer dependencyContainer) {
                return LibraryInfo.create(dependencyContainer);
            }
        }).build();
    }

    public static Library create(DependencyContainer dependencyContainer) {
        return new LibraryInfo(dependencyContainer.setOf(LibraryVersion.class), LibraryRegistry.getInstance());
    }

    // Formats the set as "name/version" entries separated by spaces.
    public static String joinVersions(Set<LibraryVersion> set) {
        // Example: entries a/1.0 and b/2.1 give "a/1.0 b/2.1", and an empty set gives an empty
        // string. Order follows the set's iterator.
        StringBuilder sb = new StringBuilder();
        Iterator<LibraryVersion> it = set.iterator();
        while (it.hasNext()) {
            LibraryVersion next = it.next();
            sb.append(next.getLibraryName());
            sb.append('/');
            sb.append(next.getVersion());
            if (it.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    @Override // app.libraries.Library
    public String describe() {
        // Reads a fresh copy of the registry on each call, so libraries registered after
        // construction still appear. With none registered, no trailing space is added.
        if (this.registry.getLibraries().isEmpty()) {
            return this.versionString;
        }
        return this.versionString + " " + joinVersions(this.registry.getLibraries());
    }
}
