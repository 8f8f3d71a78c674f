/*
 * Holds one compute dispatch's local size and group counts, and renders the local size as the GLSL
 * layout line a shader source needs.
 */
package gpu;

import java.util.Locale;

/**
 * A compute dispatch: the local work group size declared in the shader and the number of groups.
 */
public final class DispatchSize {
    public final int localX;
    public final int localY;
    public final int localZ;
    public final int groupsX;
    public final int groupsY;
    public final int groupsZ;

    public DispatchSize(int localX, int localY, int localZ, int groupsX, int groupsY, int groupsZ) {
        this.localX = localX;
        this.localY = localY;
        this.localZ = localZ;
        this.groupsX = groupsX;
        this.groupsY = groupsY;
        this.groupsZ = groupsZ;
    }

    public String getLayout() {
        // Locale.ROOT keeps the digits ASCII under any default locale; for 8, 8, 1 this yields
        // local_size_x = 8, local_size_y = 8, local_size_z = 1.
        return String.format(Locale.ROOT, "layout(local_size_x = %d, local_size_y = %d, local_size_z = %d) in;", localX, localY, localZ);
    }

    public int getGroupsX() {
        return groupsX;
    }

    public int getGroupsY() {
        return groupsY;
    }

    public int getGroupsZ() {
        return groupsZ;
    }
}
