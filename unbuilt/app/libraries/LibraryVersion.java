/*
 * Abstract value type for a library name and version. create returns the immutable subclass, which
 * rejects nulls.
 */
package app.libraries;

import bg.NotNull;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class LibraryVersion {
    public static LibraryVersion create(String libraryName, String version) {
        return new AutoValue_LibraryVersion(libraryName, version);
    }

    @NotNull
    public abstract String getLibraryName();

    @NotNull
    public abstract String getVersion();
}
