/*
 * Context and Fragment helpers that convert a dimension resource to pixels, check a set of runtime
 * permissions, and show a toast. The Fragment toast goes through the Context version using the
 * fragment's activity. showToast$default fills in a short duration when the caller leaves it out.
 */
package app.ui.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class ContextExtKt {
    public static final int dimenPx(Context context, int resId) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        // getDimensionPixelSize rounds the size to whole pixels and keeps any nonzero size at
        // least one pixel.
        return context.getResources().getDimensionPixelSize(resId);
    }

    /**
     * Checks every permission without stopping early. Returns true only if every check gave
     * PERMISSION_GRANTED, so an empty array returns true.
     */
    public static final boolean hasPermissions(Context context, String[] permissions) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        // Collects one Boolean per permission, in array order.
        ArrayList arrayList = new ArrayList(permissions.length);
        int length = permissions.length;
        int index = 0;
        while (index < length) {
            String permission = permissions[index];
            index++;
            arrayList.add(androidx.core.content.ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
        }
        return !arrayList.contains(Boolean.FALSE);
    }

    public static final void showToast(Context context, String text, int duration) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        Intrinsics.checkNotNullParameter(text, "text");
        // Builds the toast and shows it in one step, passing duration to Toast unchanged.
        Toast.makeText(context, text, duration).show();
    }

    public static final void showToast(Fragment fragment, String text, int duration) {
        Intrinsics.checkNotNullParameter(fragment, "<this>");
        Intrinsics.checkNotNullParameter(text, "text");
        // When getActivity() returns null, no toast is shown.
        androidx.fragment.app.FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            ContextExtKt.showToast(activity, text, duration);
        }
    }

    public static void showToast$default(Fragment fragment, String text, int duration, int mask, Object marker) {
        if ((mask & 2) != 0) {
            // If the caller omits duration, bit 2 supplies LENGTH_SHORT.
            duration = Toast.LENGTH_SHORT;
        }
        showToast(fragment, text, duration);
    }
}
