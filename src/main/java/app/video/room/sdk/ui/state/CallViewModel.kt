package app.video.room.sdk.ui.state

import android.graphics.BitmapFactory
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.effect.model.ArEffect
import app.permissions.checker.PermissionsChecker

/**
 * State of the call screen: the effects that the app keeps in its assets folder "effects", one
 * file each, named after the effect; a file that is an image is its preview.
 */
class CallViewModel(permissionsChecker: PermissionsChecker) : ViewModel() {
    private val assets = permissionsChecker.context.assets

    val effects: LiveData<List<ArEffect>> = MutableLiveData(
        assets.list("effects").orEmpty().sorted().map { file ->
            ArEffect(file.substringBeforeLast('.'), assets.open("effects/$file").use(BitmapFactory::decodeStream))
        }
    )
}
