/*
 * Scans QR codes from the back camera's live preview and passes the first decoded text to
 * handleBarcodeUrl. openCamera opens the camera, adds a QrCodePreview surface to the preview area
 * and picks the preview and screen sizes. The surface callbacks then configure the camera, start
 * the preview and start a repeating autofocus timer. Each preview frame is decoded with ZXing,
 * limited to QR codes. A successful decode draws the code's outline, delivers the text, cancels
 * the timer and stops the preview. onPause cancels the timer, releases the camera and removes the
 * surface, and onResume reopens the camera only when onPause released one.
 */
package jp.quameto.anitrip.activity

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.Canvas
import android.graphics.ImageFormat
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.hardware.Camera
import android.os.Bundle
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.Unbinder

import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource

import app.util.CameraSizes
import app.util.Logger
import app.util.ToastUtils

import java.io.IOException
import java.util.ArrayList
import java.util.Hashtable
import java.util.Timer
import java.util.TimerTask

import jp.quameto.anitrip.R

import app.alert.AlertDialog2

import com.google.zxing.common.HybridBinarizer

import app.util3.CameraHelper

import app.permission.checkPermissions
import app.permission.handlePermissionResult

import g7.ResultCallback

class QrCodeReaderActivity : WebHookActivity() {
    companion object {
    }

    @JvmField
    @BindView(R.id.layoutQrPreviewArea)
    var mPreviewArea: ViewGroup? = null

    @JvmField
    @BindView(R.id.layoutQrPreviewTextView)
    var mTextView: TextView? = null

    private var unbinder: Unbinder? = null
    /**
     * Opened only in openCamera and released only in onPause; the surface callbacks read it
     * through the outer class and do nothing when it is null.
     */
    private var camera: Camera? = null
    private var focusController: CameraHelper.FocusController? = null
    private var previewView: QrCodePreview? = null
    // 画面解像度（端末画面の論理的サイズ）
    private var screenSize: Point? = null

    // Previewサイズ
    private var previewSize: Point? = null
    /**
     * Non-null while the autofocus timer runs; scheduleAutoFocus creates a timer only when this is
     * null, so repeated surfaceChanged calls don't stack timers, and onPause cancels and clears
     * it.
     */
    private var scanTimer: Timer? = null
    // Set when onPause releases an open camera, so onResume can open it again.
    private var reopenCamera = false

    /**
     * Carries a decoded frame's text to handleBarcodeUrl; a null result is passed on as an empty
     * string.
     */
    private val resultCallback = object : ResultCallback<String>() {
        override fun onResult(result: String?) {
            handleBarcodeUrl(result ?: "")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_code_reader)

        unbinder = ButterKnife.bind(this)
    }

    override fun onDestroy() {
        unbinder!!.unbind()
        super.onDestroy()
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        handlePermissionResult(this, requestCode, grantResults)
    }

    override fun onPause() {
        // The timer is cancelled first so no autofocus tick reaches the camera after it is
        // released below.
        if (scanTimer != null) {
            scanTimer!!.cancel()
            scanTimer = null
        }

        // カメラをリリースする
        camera?.let {
            it.stopPreview()
            it.setPreviewCallback(null)
            it.release()
            camera = null
            // Set only when a camera was actually open, so a pause that happens before any camera
            // is opened doesn't make onResume open one.
            reopenCamera = true
        }

        previewView?.let {
            // The view stops being its own holder callback before it is removed; openCamera builds
            // a new view the next time it runs.
            it.holder.removeCallback(it)
            it.clearScanPath()
            mPreviewArea!!.removeView(it)
            previewView = null
        }
        super.onPause()
    }

    override fun onStart() {
        super.onStart()
        checkPermissions(this)
    }

    override fun onResume() {
        super.onResume()
        // Reopens only after a pause released a camera; the flag is cleared either way, so each
        // release causes at most one reopen.
        if (reopenCamera && camera == null) {
            openCamera()
        }
        reopenCamera = false
    }

    /**
     * カメラを開く
     */
    fun openCamera() {
        try {
            // Camera.open() returns null when there is no back-facing camera and throws
            // RuntimeException when the camera can't be opened; the dialog shown on the exception
            // can't be cancelled, and its button cancels and finishes the activity.
            this@QrCodeReaderActivity.camera = Camera.open()
        } catch (e: RuntimeException) {
            e.printStackTrace()
            val x = this
            AlertDialog2.AlertDialogBuilder(this)
                    .setMessage(getString(R.string.dialog_message_alert_seichinow_camera_camera_disable))
                    .setPositiveButton(getString(R.string.button_common_close)) { dialogInterface, i -> onCameraErrorCancel(x, dialogInterface, i) }
                    .setCancelable(false)
                    .create().show()
        }

        if (this@QrCodeReaderActivity.camera != null) {
            // Clearing paused lets the autofocus timer task call the camera again.
            paused.set(false)

            // Preview view, preview size, screen size , Auto focus support
            //  ========================================================
            initPreview()
            // surfaceChanged and onPreviewFrame dereference previewSize, so it is set here in the
            // same main-thread call that adds the surface, before any surface callback can run.
            initScreenAndPreviewSizes()

            // カメラのオートフォーカスを有効にします。
            focusController = CameraHelper.createFocusController(this@QrCodeReaderActivity.camera!!)
            focusController!!.enableFocusMode()
        } else {
            // カメラが利用できない場合は非表示にする.
            mTextView!!.setVisibility(View.INVISIBLE)
        }
    }


    /**
     * カメラエラーを表示させる
     */
    fun showCameraDisabledDialog() {
        val x = this
        AlertDialog2.AlertDialogBuilder(this)
                .setMessage(getString(R.string.dialog_message_alert_seichinow_camera_camera_disable))
                .setPositiveButton(getString(R.string.button_common_close)) { dialogInterface, i -> onCameraErrorCancelDialog(x, dialogInterface, i) }
                .setCancelable(false)
                .create().show()
    }

    /**
     * Both dialog handlers report RESULT_CANCELED to the caller, finish the activity, then dismiss
     * the dialog.
     */
    private fun onCameraErrorCancelDialog(activity: QrCodeReaderActivity, dialogInterface: DialogInterface, i: Int) {
        activity.setResult(Activity.RESULT_CANCELED)
        activity.finish()
        dialogInterface.dismiss()
    }

    private fun onCameraErrorCancel(activity: QrCodeReaderActivity, dialogInterface: DialogInterface, i: Int) {
        activity.setResult(Activity.RESULT_CANCELED)
        activity.finish()
        dialogInterface.dismiss()
    }

    /**
     * Camera framesizeを作成する
     */
    private fun initScreenAndPreviewSizes() {
        // Uses the size returned by CameraSizes.chooseOptimalSize, or the first supported size
        // when that is null; with no open camera the method returns early and both sizes keep
        // their old values.
        val framesize = camera?.let {
            val previewSizes = it.getParameters().supportedPreviewSizes

            val chooseOptimalSize = CameraSizes.chooseOptimalSize(previewSizes)
            chooseOptimalSize ?: previewSizes.first()

        } ?: return
        val manager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = manager.defaultDisplay

        // Kept for the point mirroring that onPreviewFrame applies on a Nexus 5X.
        this.screenSize = Point(display.getWidth(), display.getHeight())
        this.previewSize = Point(framesize.width, framesize.height)

    }


    private fun initPreview() {
        previewView = QrCodePreview(this)
        mPreviewArea!!.addView(previewView)
        // The view registers itself as its holder's callback, so its surface methods below drive
        // the camera.
        previewView!!.holder.addCallback(previewView)
    }


    /**
     * 自動フォーカスの処理
     */
    private fun scheduleAutoFocus() {
        if (scanTimer == null) {
            // The first autofocus runs 500 ms after scheduling and then every 2000 ms until the
            // timer is cancelled by a decode or by onPause; ticks while paused is set skip the
            // call, and a failing autofocus is only logged.
            scanTimer = Timer(false)
            scanTimer!!.schedule(object : TimerTask() {
                override fun run() {
                    if (!paused.get()) {
                        try {
                            focusController!!.autoFocus { success, focusedCamera -> onAutoFocus(success, focusedCamera) }
                        } catch (e: RuntimeException) {
                            Logger.error("QrCodeReaderActivity", "auto focus is failed.")
                        }

                    }
                }
            }, 500, 2000)
        }
    }

    private fun onAutoFocus(success: Boolean, camera: Camera?) {
        // doNothing
    }

    private inner class QrCodePreview(context: Context) : SurfaceView(context), SurfaceHolder.Callback,
            Camera.PreviewCallback {
        /**
         * Outline of the last decoded code in view coordinates; onDraw draws nothing while it is
         * empty.
         */
        private val path: Path
        private val paint: Paint

        /**
         * Each read of this property resets the path, which is why a bare resetPath statement
         * clears it.
         */
        private val resetPath: Unit get() = path.reset()

        init {
            // A SurfaceView skips onDraw by default; this turns drawing back on so the outline
            // appears.
            setWillNotDraw(false)

            path = Path()
            paint = Paint()
            paint.color = context.resources.getColor(R.color.qrcode_scan_line)
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = resources.getDimensionPixelSize(R.dimen.qr_preview_frame_width).toFloat()
        }

        fun clearScanPath() {
            resetPath
        }

        /**
         * Builds a closed polygon: it moves to the first point, draws lines to the rest and closes
         * back to the first; the caller must invalidate for it to show.
         */
        fun drawResultPoints(points: List<Point>) {
            resetPath
            points.forEachIndexed { no, point ->
                if (no == 0) {
                    path.moveTo(point.x.toFloat(), point.y.toFloat())
                } else {
                    path.lineTo(point.x.toFloat(), point.y.toFloat())
                }
            }
            path.close()
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            if (!path.isEmpty) {
                canvas.drawPath(path, paint)
            }
        }

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)

            // Keeps the measured width and sets height = width × previewWidth / previewHeight;
            // e.g. a 1280×720 preview in a 1080-pixel-wide view gives 1080 × 1.777… = 1920. The
            // default measurement stands until previewSize is known.
            val size = previewSize ?: return
            val rate = size.x.toDouble() / size.y.toDouble()
            val height = (measuredWidth * rate).toInt()

            setMeasuredDimension(measuredWidth, height)
        }

        override fun onPreviewFrame(data: ByteArray, camera: Camera) {
            // The source reads the first width × height bytes as luminance, which is the Y plane
            // at the start of an NV21 frame; surfaceChanged refuses other formats. The reader and
            // hints are rebuilt for every frame.
            val source = PlanarYUVLuminanceSource(data, previewSize!!.x, previewSize!!.y, 0, 0, previewSize!!.x, previewSize!!.y, false)
            val binaryBitmap = BinaryBitmap(HybridBinarizer(source))

            val reader = MultiFormatReader()
            val zxingFormats = ArrayList<BarcodeFormat>()
            zxingFormats.add(BarcodeFormat.QR_CODE)

            val hints = Hashtable<DecodeHintType, Any>()
            hints.put(DecodeHintType.POSSIBLE_FORMATS, zxingFormats)
            try {
                val result = reader.decode(binaryBitmap, hints)
                val resultPoints = result.resultPoints

                var calculatedResultPoints: MutableList<Point> = ArrayList()
                for (no in resultPoints.indices) {
                    val current = resultPoints[no]
                    Logger.verbose("QrCodeReaderActivity", "ResultPoint No." + no + " : x = " + current.x + " : y = " + current.y)
                    // Rotates a frame point into the portrait view: (x, y) becomes (previewHeight
                    // − y, x); e.g. with a 1280×720 preview, (100, 200) maps to (520, 100).
                    val p = Point(
                            (previewSize!!.y - current.y).toInt(),
                            current.x.toInt()
                    )

                    // On a Nexus 5X the point is also mirrored through the screen size; with a
                    // 1080×1920 screen, (520, 100) becomes (560, 1820).
                    if (CameraHelper.isNexus5X()) {
                        p.set(screenSize!!.x - p.x, screenSize!!.y - p.y)
                    }
                    calculatedResultPoints.add(p)
                }

                drawResultPoints(calculatedResultPoints)
                invalidate()
                resultCallback.deliver(result.text)
                // Cancelling the timer and stopping the preview after delivery stops further
                // frames, so one scan yields one result.
                scanTimer!!.cancel()
                this@QrCodeReaderActivity.camera?.stopPreview()

            } catch (e: NotFoundException) {
                // Nothing to do
            }

        }

        override fun surfaceCreated(holder: SurfaceHolder) {
            try {
                if (this@QrCodeReaderActivity.camera != null) {
                    // The holder is bound only when a camera is open; an IOException is logged and
                    // leaves the preview unbound.
                    this@QrCodeReaderActivity.camera!!.setPreviewDisplay(holder)
                }
            } catch (e: IOException) {
                Logger.error("QrCodeReaderActivity", "IOException caused by setPreviewDisplay()", e)
            }

        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {

            val camera = this@QrCodeReaderActivity.camera
            if ( camera == null) return

            // Settings are changed on a copy and applied together below; barcode scene mode is
            // used only when the camera lists it.
            val camParams = camera.parameters
            val modes = camParams.supportedSceneModes
            if (modes != null && modes.contains(Camera.Parameters.SCENE_MODE_BARCODE)) {
                camParams.sceneMode = Camera.Parameters.SCENE_MODE_BARCODE
            }
            val w = previewSize!!.x
            camParams.setPreviewSize(w, previewSize!!.y)

            // The check reads the fetched format before anything is applied; a camera not using
            // NV21 shows a toast and finishes the activity.
            if (camParams.previewFormat != ImageFormat.NV21) {
                // Preveiw formatがNV21じゃないカメラは無視
                ToastUtils.showShortToast(this@QrCodeReaderActivity, R.string.toast_qr_code_reader_not_support_pixel_format)
                finish()
                return
            }

            CameraHelper.setCameraDisplayOrientation(this@QrCodeReaderActivity, Camera.CameraInfo.CAMERA_FACING_BACK, camera)

            camera.parameters = camParams

            // The callback is registered before startPreview so the first frame is decoded, and
            // autofocus starts only once the preview runs.
            camera.setPreviewCallback(this)
            camera.startPreview()

            scheduleAutoFocus()
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            // Stops frames and drops the callback once the surface is gone; the camera stays open
            // until onPause releases it.
            camera?.stopPreview()
            camera?.setPreviewCallback(null)
        }

    }

}
