package app.coroutines.scope

/**
 * Switches the optional diagnostics (frame statistics) on and off for the whole process.
 */
object FlagStore {
    @Volatile
    private var enabled = true

    @JvmStatic
    fun isEnabled() = enabled

    @JvmStatic
    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }
}
