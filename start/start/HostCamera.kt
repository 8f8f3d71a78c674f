// The host's part of the camera under Robolectric: its camera2 shadows open cameras but deliver
// no pixels, so the host keeps the ImageReaders the app opens and feeds them YUV frames, whose
// planes it supplies. Registered in robolectric.properties.
package start

import android.graphics.ImageFormat
import android.media.Image
import android.media.ImageReader
import android.view.Surface
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowImageReader
import java.nio.ByteBuffer
import java.util.concurrent.CopyOnWriteArrayList

@Implements(ImageReader::class)
class HostImageReader : ShadowImageReader() {
    @RealObject
    private lateinit var reader: ImageReader

    @Implementation
    override fun nativeGetSurface(): Surface = super.nativeGetSurface().also { if (reader !in open) open += reader }

    @Implementation
    override fun close() {
        open -= reader
        super.close()
    }

    companion object {
        /** The readers the app has open, oldest first. */
        val open = CopyOnWriteArrayList<ImageReader>()

        /** Draws one frame into each open reader's surface, which makes it available to the app. */
        fun feedFrames() = open.forEach { reader ->
            val surface = reader.surface
            surface.unlockCanvasAndPost(surface.lockCanvas(null))
        }
    }
}

/** A YUV 4:2:0 frame of the image's size: mid-grey planes, one byte per sample. */
@Implements(className = "android.media.ImageReader\$SurfaceImage")
class HostSurfaceImage : ShadowImageReader.ShadowSurfaceImage() {
    @RealObject
    private lateinit var image: Image

    private class Plane(private val rowStride: Int, private val buffer: ByteBuffer) : Image.Plane() {
        override fun getRowStride() = rowStride
        override fun getPixelStride() = 1
        override fun getBuffer(): ByteBuffer = buffer
    }

    @Implementation
    fun getPlanes(): Array<Image.Plane> {
        val width = image.width
        val height = image.height
        check(image.format == ImageFormat.YUV_420_888)
        fun plane(w: Int, h: Int): Image.Plane = Plane(w, ByteBuffer.allocateDirect(w * h).apply { while (hasRemaining()) put(128.toByte()); rewind() })
        return arrayOf(plane(width, height), plane(width / 2, height / 2), plane(width / 2, height / 2))
    }
}
