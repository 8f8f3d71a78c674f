/*
 * Closed set of states: one user whose name and avatar may be null, or the NoUsers or EmptyUsers
 * singleton.
 */
package app.notification

import android.graphics.Bitmap

sealed class UserState {
    data class SingleUser(val name: String?, val avatar: Bitmap?) : UserState()

    object NoUsers : UserState()

    object EmptyUsers : UserState()
}
