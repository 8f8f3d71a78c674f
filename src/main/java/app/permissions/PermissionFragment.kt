/*
 * Requests several runtime permissions at once and reports the result to the subclass through
 * either a granted or a denied callback.
 */
package app.permissions

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment

abstract class PermissionFragment : Fragment() {

    private fun handlePermissionResults(results: Map<String, Boolean>) {
        // An empty map, as from a cancelled request, calls neither callback.
        if (results.isNotEmpty()) {
            if (results.containsValue(false)) {
                // If camera is granted and microphone is denied, only the microphone is passed on.
                onPermissionsDenied(results.filter { it.value.not() }.keys.toTypedArray())
            } else {
                onPermissionsGranted()
            }
        }
    }

    abstract fun onPermissionsGranted()
    abstract fun onPermissionsDenied(permissions: Array<String>)

    /**
     * Registered during construction, because the result API requires registration before the
     * fragment is created.
     */
    val permissionLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions(), ::handlePermissionResults)

    fun launchPermissions(permissions: Array<String>) {
        permissionLauncher.launch(permissions)
    }
}
