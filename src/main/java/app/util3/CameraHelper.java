/*
 * Chooses a focus strategy for a legacy Camera, computes a matrix that fits content into a square
 * view, and sets the preview rotation to match the display. createFocusController picks one of
 * three FocusController implementations from the focus modes the camera supports. Each
 * implementation holds the Camera only through a weak reference in BaseFocusController, so once
 * the camera is collected every controller call quietly does nothing. setCenteredScaleMatrix,
 * isNexus5X and setCameraDisplayOrientation are independent static helpers that share no state.
 */
package app.util3;

import android.app.Activity;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.List;

public class CameraHelper {

    /**
     * Reads the supported focus modes once, at creation, and prefers continuous-picture, then
     * auto, then the default controller. A camera that lists both continuous-picture and auto
     * therefore always gets ContinuousFocusController.
     */
    @NonNull
    public static FocusController createFocusController(@NonNull Camera camera) {
        List<String> focusModes = camera.getParameters().getSupportedFocusModes();
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            return new ContinuousFocusController(camera);
        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            return new AutoFocusController(camera);
        } else {
            return new DefaultFocusController(camera);
        }
    }

    /**
     * Scales so the longer side fills 80% of viewSize, then moves the scaled content to the view's
     * centre and shifts it down by margin. Example: width 200, height 100, viewSize 500 gives
     * scale 400/200 = 2 and content 400x200, translated by (250-200, 250-100+margin) = (50,
     * 150+margin), so x spans 50..450.
     */
    public static void setCenteredScaleMatrix(
            @NonNull Matrix matrix, int width, int height, int viewSize, int margin) {
        // Returns before dividing by the longer side, and leaves the matrix untouched.
        if (width == 0 || height == 0) {
            return;
        }

        float scale =
                ((float) viewSize * 0.8f) / ((width < height) ? (float) height : (float) width);
        int halfViewSize = viewSize / 2;
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(
                halfViewSize - (int) (width * scale / 2.0f),
                halfViewSize - (int) (height * scale / 2.0f) + margin);
    }

    public static boolean isNexus5X() {
        return "Nexus 5X".equals(Build.MODEL);
    }

    /**
     * Combines the sensor's mounting angle with the display rotation. Back camera: sensor 90 and
     * display 90 give (90-90+360)%360 = 0. Front camera: sensor 270 and display 0 give 270, and
     * mirroring turns this into (360-270)%360 = 90.
     */
    public static void setCameraDisplayOrientation(
            @NonNull Activity activity, int cameraId, @NonNull Camera camera) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);

        WindowManager wm = activity.getWindowManager();
        int rotation = wm.getDefaultDisplay().getRotation();
        // A rotation value outside the four cases leaves degrees at 0.
        int degrees = 0;

        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int orientation;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            orientation = (cameraInfo.orientation + degrees) % 360;
            // compensate the mirror
            orientation = (360 - orientation) % 360;
        } else {
            orientation = (cameraInfo.orientation - degrees + 360) % 360;
        }

        camera.setDisplayOrientation(orientation);
    }

    public interface FocusController {

        void enableFocusMode();

        void autoFocus(@NonNull Camera.AutoFocusCallback callback);

        void cancelFocus();
    }

    /**
     * The weak reference keeps the controller from holding the camera alive. Every subclass method
     * re-reads getCamera() and returns early when it is null.
     */
    private static abstract class BaseFocusController implements FocusController {

        private final WeakReference<Camera> cameraRef;

        BaseFocusController(@NonNull Camera camera) {
            cameraRef = new WeakReference<>(camera);
        }

        @Override
        public void cancelFocus() {
            Camera camera = getCamera();
            if (camera == null) {
                return;
            }

            camera.cancelAutoFocus();
        }

        /**
         * Parameters are read, changed and written back, so every other setting the camera already
         * has is kept.
         */
        protected void setFocusMode(String focusMode) {
            Camera camera = getCamera();
            if (camera == null) {
                return;
            }

            Camera.Parameters parameters = camera.getParameters();
            parameters.setFocusMode(focusMode);
            camera.setParameters(parameters);
        }

        @Nullable
        public Camera getCamera() {
            return cameraRef.get();
        }
    }

    private static class ContinuousFocusController extends BaseFocusController {

        ContinuousFocusController(@NonNull Camera camera) {
            super(camera);
        }

        @Override
        public void enableFocusMode() {
            setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }

        /**
         * Does not ask the camera to scan; it reports success at once, because continuous-picture
         * mode focuses by itself.
         */
        @Override
        public void autoFocus(@NonNull Camera.AutoFocusCallback callback) {
            Camera camera = getCamera();
            if (camera == null) {
                return;
            }

            callback.onAutoFocus(true, camera);
        }
    }

    private static class AutoFocusController extends BaseFocusController {

        AutoFocusController(@NonNull Camera camera) {
            super(camera);
        }

        @Override
        public void enableFocusMode() {
            setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }

        @Override
        public void autoFocus(@NonNull Camera.AutoFocusCallback callback) {
            Camera camera = getCamera();
            if (camera == null) {
                return;
            }

            camera.autoFocus(callback);
        }
    }

    private static class DefaultFocusController extends BaseFocusController {

        DefaultFocusController(@NonNull Camera camera) {
            super(camera);
        }

        @Override
        public void enableFocusMode() {
            // do nothing
        }

        @Override
        public void autoFocus(@NonNull Camera.AutoFocusCallback callback) {
            Camera camera = getCamera();
            if (camera == null) {
                return;
            }

            // Fixed, EDOF and infinity modes cannot scan, so they report success at once; any
            // other current mode runs a real autofocus.
            String focusMode = camera.getParameters().getFocusMode();
            switch (focusMode) {
                case Camera.Parameters.FOCUS_MODE_FIXED:
                case Camera.Parameters.FOCUS_MODE_EDOF:
                case Camera.Parameters.FOCUS_MODE_INFINITY:
                    callback.onAutoFocus(true, camera);
                    break;
                default:
                    camera.autoFocus(callback);
                    break;
            }
        }
    }
}
