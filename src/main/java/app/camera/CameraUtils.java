/*
 * Helpers that choose a preview size and sensor orientation from camera characteristics.
 */
package app.camera;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.util.Pair;
import android.util.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public final class CameraUtils {
    public static final Size DEFAULT_SIZE = new Size(1280, 720);

    /**
     * Reduces both sides by their greatest common divisor: 1920x1080 has gcd 120 and gives 16:9.
     * If both sides are 0, the divisor is 0 and the division throws ArithmeticException.
     */
    public static Pair<Integer, Integer> aspectRatio(int width, int height) {
        int divisor = gcd(width, height);
        int ratioWidth = width / divisor;
        int ratioHeight = height / divisor;
        return new Pair<>(ratioWidth, ratioHeight);
    }

    /**
     * Keeps ImageReader output sizes with the same reduced ratio as maxSize and no larger on
     * either side, then returns the largest by area, or 1280x720 when none fit.
     */
    public static Size chooseOptimalSize(final CameraCharacteristics characteristics, final Size maxSize) {
        final StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        final Pair<Integer, Integer> sizeRatio = CameraUtils.aspectRatio(maxSize.getWidth(), maxSize.getHeight());

        if (map != null) {
            List<Size> filteredSizes = new ArrayList<>();
            for (Size size : map.getOutputSizes(ImageReader.class)) {
                Pair<Integer, Integer> ratio = aspectRatio(size.getWidth(), size.getHeight());
                // With a 1280x720 limit: 1920x1080 fails on size, 960x720 fails as 4:3, and
                // 1280x720 and 640x360 both pass.
                boolean suitable = Objects.equals(ratio.first, sizeRatio.first) && Objects.equals(ratio.second, sizeRatio.second) &&
                        size.getWidth() <= maxSize.getWidth() && size.getHeight() <= maxSize.getHeight();
                if (suitable) {
                    filteredSizes.add(size);
                }
            }

            // The 1280x720 fallback is returned even when it exceeds maxSize or has a different
            // ratio.
            return !filteredSizes.isEmpty() ? Collections.max(filteredSizes, new AreaComparator()) : DEFAULT_SIZE;
        } else {
            return DEFAULT_SIZE;
        }
    }

    /**
     * Euclid's algorithm: gcd(1920,1080) becomes gcd(1080,840), then gcd(840,240), then
     * gcd(240,120), then gcd(120,0), which is 120.
     */
    public static int gcd(int p, int q) {
        return q == 0 ? p : gcd(q, p % q);
    }

    public static int getSensorOrientation(final CameraCharacteristics characteristics) {
        Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        return orientation != null ? orientation : 270;
    }

    public static class AreaComparator implements Comparator<Size> {
        @Override
        public int compare(Size lhs, Size rhs) {
            // Multiplying as long keeps large areas from overflowing int; signum turns the
            // difference into -1, 0 or 1.
            return Long.signum(lhs.getWidth() * (long) lhs.getHeight() - rhs.getWidth() * (long) rhs.getHeight());
        }
    }
}
