/*
 * Sets up the app's Koin dependency graph: logging, permission checks, the call view model,
 * notifications, room effects and room state. An eager single named "onSdkInitialized" runs its
 * setup as soon as the module loads. That setup depends on the "defaultLogger" definition
 * resolving. Singles share one instance, while factories build a new object for each request.
 */
package app.di.modules

import android.app.NotificationManager
import androidx.core.content.ContextCompat
import app.call.notification.NotificationProvider
import app.video.room.sdk.ui.state.CallViewModel
import app.camera.CameraFacing
import app.coroutines.scope.FlagStore
import app.coroutines.scope.Logger
import app.effect.model.RoomState
import app.notification2.AndroidLogTree
import app.notification2.NotificationHelper
import app.notification2.RoomParamsHolder
import app.permissions.checker.PermissionsChecker
import app.room.EffectController
import app.room.Quality
import app.room.VideoRoom
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Holds the Koin module with the app's dependency definitions.
 */
class AppModuleHolder {
    val koinModule = module {
        // Created eagerly: plants the default logger once the module is loaded.
        single(
            named("onSdkInitialized"),
            createdAtStart = true
        ) {
            // Adds the shared AndroidLogTree to Logger and disables FlagStore, once at startup.
            val logger = get<Logger.Tree>(named("defaultLogger"))
            Logger += logger
            FlagStore.setEnabled(false)
        }

        single { PermissionsChecker(androidApplication()) }
        viewModel { CallViewModel(get()) }
        single<Logger.Tree>(named("defaultLogger")) { AndroidLogTree() }
        factory<NotificationProvider> { NotificationHelper(androidContext()) }
        // Callers must supply the listener as a parameter, and every request builds a new
        // VideoRoom bound to it.
        factory<EffectController> { (callback: EffectController.Listener) ->
            VideoRoom(
                androidContext(),
                callback
            )
        }
        single { ContextCompat.getSystemService(androidContext(), NotificationManager::class.java) as NotificationManager }
        // Each injection receives a fresh RoomState with both flags true, MEDIUM quality, an empty
        // string and the front camera.
        factory { RoomState(
            true,
            true,
            Quality.MEDIUM,
            "",
            CameraFacing.FRONT) }
        single { RoomParamsHolder(null, get()) }
    }
}
