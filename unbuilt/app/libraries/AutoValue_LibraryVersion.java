/*
 * Immutable value holding a library name and a version. Equality, hashing and the text form are
 * all based on both fields. The constructor rejects null for either field, so the other methods
 * use them without null checks.
 */
package app.libraries;

import bg.NotNull;

public final class AutoValue_LibraryVersion extends LibraryVersion {

    public final String libraryName;
    public final String version;

    public AutoValue_LibraryVersion(String libraryName, String version) {
        // libraryName is checked before version, so when both are null the exception names
        // libraryName.
        if (libraryName != null) {
            this.libraryName = libraryName;
            if (version != null) {
                this.version = version;
                return;
            }
            throw new NullPointerException("Null version");
        }
        throw new NullPointerException("Null libraryName");
    }

    @NotNull
    @Override // app.libraries.LibraryVersion
    public String getLibraryName() {
        return this.libraryName;
    }

    @NotNull
    @Override // app.libraries.LibraryVersion
    public String getVersion() {
        return this.version;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Accepts any LibraryVersion and compares through its getters rather than requiring this
        // exact class.
        if (!(obj instanceof LibraryVersion)) {
            return false;
        }
        LibraryVersion libraryVersion = (LibraryVersion) obj;
        if (this.libraryName.equals(libraryVersion.getLibraryName()) && this.version.equals(libraryVersion.getVersion())) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Both fields feed the hash, so objects that are equal by name and version always hash
        // alike.
        return ((this.libraryName.hashCode() ^ 1000003) * 1000003) ^ this.version.hashCode();
    }

    @Override
    public String toString() {
        return "LibraryVersion{libraryName=" + this.libraryName + ", version=" + this.version + "}";
    }
}
