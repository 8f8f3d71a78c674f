/*
 * Immutable holder of a joined user's name, entry point and entry point metadata, with equality,
 * hashing and a readable string form that all cover every one of the three fields.
 */
package app.user.meta;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class JoinedUserMeta {

    @NotNull public final String name;
    @NotNull public final String entryPoint;
    @NotNull public final String entryPointMetadata;

    public JoinedUserMeta(
        @NotNull String name,
        @NotNull String entryPoint,
        @NotNull String entryPointMetadata
    ) {
        this.name = name;
        this.entryPoint = entryPoint;
        this.entryPointMetadata = entryPointMetadata;
    }

    @NotNull
    public final String getEntryPoint() {
        return this.entryPoint;
    }

    @NotNull
    public final String getEntryPointMetadata() {
        return this.entryPointMetadata;
    }

    @NotNull
    public final String getName() {
        return this.name;
    }

    @Override
    public boolean equals(Object o) {
        // Two instances are equal when they are the same object or when all three strings are
        // equal; any other type, and null, is unequal.
        if (this != o) {
            if (o instanceof JoinedUserMeta) {
                JoinedUserMeta other = (JoinedUserMeta) o;
                if (Objects.equals(name, other.name)
                        && Objects.equals(entryPoint, other.entryPoint)
                        && Objects.equals(entryPointMetadata, other.entryPointMetadata)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the three string hashes with the multiply-by-31 scheme and counts a null field
        // as 0, so instances that are equal under equals hash alike. For example, field hashes 1,
        // 2 and 3 give (1*31+2)*31+3 = 1026.
        int result = name != null ? name.hashCode() : 0;
        result = result * 31 + (entryPoint != null ? entryPoint.hashCode() : 0);
        result = result * 31 + (entryPointMetadata != null ? entryPointMetadata.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Lists the fields in declaration order, with each one labelled by its field name.
        return "JoinedUserMeta(name=" + name + ", entryPoint=" + entryPoint
                + ", entryPointMetadata=" + entryPointMetadata + ")";
    }
}
