// Stand-in for the maker's licensed AR effect SDK (native library "fenriro"). It passes camera
// frames through unchanged and, like the real licence check, refuses every key: no EffectManager
// is ever handed out, so effects wait behind the licence.
package app.effect

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.media.Image
import android.util.Pair
import android.util.Size
import app.camera.FrameListener
import app.camera.ImageFrameListener

/** The SDK's effect controls, available only with a licensed key. */
interface EffectManager {
    fun setEffect(effect: String?)
    fun sendMessage(message: Pair<String, String>)
    fun pause()
    fun resume()
    fun release()
}

class EffectHost(
    @Suppress("UNUSED_PARAMETER") context: Context,
    private val listener: FrameListener,
    @Suppress("UNUSED_PARAMETER") size: Size,
    @Suppress("UNUSED_PARAMETER") key: String
) : ImageFrameListener {

    /** Null: the licence check refuses every key. */
    val effectManager: EffectManager? = null

    override fun onFrame(facing: Int, sensorOrientation: Int, image: Image) {
        val (y, u, v) = image.planes
        listener.onPlanarFrame(
            y.buffer, u.buffer, v.buffer, image.width, image.height,
            y.rowStride, u.rowStride, v.rowStride, y.pixelStride, u.pixelStride, v.pixelStride,
            sensorOrientation, facing == CameraCharacteristics.LENS_FACING_FRONT
        )
    }
}
