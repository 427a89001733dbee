/*
 * Helpers that make components, each adding one LibraryVersion to a set. The version is either a
 * fixed string or read from the Context when the component is created.
 */
package app.libraries;

import android.content.Context;

import md.Component;
import md.ComponentFactory;
import md.Dependency;
import md.DependencyContainer;

public class LibraryRegistrar {

    /**
     * Turns an injected value into a version string; a null result makes LibraryVersion.create
     * throw.
     */
    public interface VersionExtractor<T> {
        String extractVersion(T t);
    }

    public static Component<?> constantComponent(String libraryName, String version) {
        return Component.intoSet(LibraryVersion.create(libraryName, version), LibraryVersion.class);
    }

    public static Component<?> contextComponent(final String libraryName, final VersionExtractor<Context> versionExtractor) {
        return Component.intoSetBuilder(LibraryVersion.class).add(Dependency.required(Context.class)).factory(new ComponentFactory() {
            @Override // md.ComponentFactory
            public final Object create(DependencyContainer dependencyContainer) {
                return LibraryRegistrar.createLibrary(libraryName, versionExtractor, dependencyContainer);
            }
        }).build();
    }

    public static LibraryVersion createLibrary(String libraryName, VersionExtractor versionExtractor, DependencyContainer dependencyContainer) {
        // The Context is fetched from the container only when the component is created, so the
        // version reflects that Context.
        return LibraryVersion.create(libraryName, versionExtractor.extractVersion((Context) dependencyContainer.get(Context.class)));
    }
}
