package app.permissions.checker

import android.content.Context

/**
 * Holds the application context for the call screen's view model.
 */
class PermissionsChecker(val context: Context)
