/*
 * Shows a badge image in a dialog with save and close buttons. Saving starts a loader that writes
 * the image to storage behind a progress dialog and reports the result in a toast. The badge comes
 * from arguments built by createArguments. onCreateDialog derives the URL and file name from it
 * and packs them into a bundle. That bundle goes to requestStoragePermission and later to
 * startLoader and onCreateLoader. ImageLoaderCallbacks holds the fragment weakly and keeps the
 * progress dialog on its DownloadLoader, so the dialog can be closed when loading finishes or
 * resets.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import app.dialog2.ProgressDialogFragment
import app.image.loadImage
import app.model.Badge
import app.util.DateUtils
import app.util.Logger
import app.util.MediaStorage
import app.util.ToastUtils
import app.util3.ImageSaveLoader
import app.util3.WindowSizeHelper
import jp.quameto.anitrip.R
import java.lang.ref.WeakReference
import java.util.Date

/**
 * 壁紙画像ブラウザで利用可能なダイアログ
 */
class WallpaperViewerDialogFragment : DialogFragment() {

    /**
     * Created once per fragment instance and reused for every initLoader call; it refers to the
     * fragment only weakly.
     */
    private val loaderCallbacks = ImageLoaderCallbacks(
        this
    )

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.fragment_dialog_illust_viewer)
        WindowSizeHelper.setDialogWidth(
            dialog,
            activity,
            R.dimen.common_dialog_max_width,
            R.dimen.common_dialog_side_margin
        )
        val imageView = dialog.findViewById<ImageView>(R.id.illustImageView)
        // Throws if the arguments have no "item" entry or hold another type there.
        val item = requireArguments().getSerializable("item") as Badge
        val imageUrl = item.itemUri
        var imageFilename = item.filename
        // With no file name, one is built from a yyyyMMddHHmmss timestamp of the current time, a
        // dot and the extension taken from the image URL.
        if (imageFilename.isNullOrEmpty()) {
            Logger.error(TAG, "ImageFileName is null")
            val formatDate = DateUtils.formatDate(Date(System.currentTimeMillis()), "yyyyMMddHHmmss")
            imageFilename = formatDate + "." + MediaStorage.getFileExtension(imageUrl)
        }
        // The image is not loaded when the fragment has no context.
        val context = context
        if (null != context) {
            imageView.loadImage(context, imageUrl)
        }
        // These keys must match the ones read in onCreateLoader, which throws if either is
        // missing.
        val args = Bundle().apply {
            putString("IMAGE_URL", imageUrl)
            putString("FILE_NAME", imageFilename)
        }
        dialog.findViewById<Button>(R.id.saveButton).setOnClickListener {
            onSaveClick(args)
        }
        dialog.findViewById<Button>(R.id.closeButton).setOnClickListener {
            onCloseClick()
        }
        return dialog
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the request code and results on to the two-argument overload after the
        // framework's default handling.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    fun startLoader(bundle: Bundle?) {
        val loaderManager = loaderManager
        // The loader id is fixed at 0. If a loader with that id already exists, initLoader reuses
        // it and ignores this bundle.
        loaderManager.initLoader(0, bundle, loaderCallbacks)
    }

    fun showStorageDisabledMessage() {
        ToastUtils.showShortToast(requireContext(), getString(R.string.dialog_message_alert_seichinow_camera_storage_disable))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun onSaveClick(args: Bundle?) {
        // Passes along the bundle built in onCreateDialog, so it can reach startLoader.
        requestStoragePermission(args!!)
    }

    private fun onCloseClick() {
        // ダイアログを閉じるのみ
        dismiss()
    }

    private class ImageLoaderCallbacks(dialogFragment: WallpaperViewerDialogFragment) : LoaderManager.LoaderCallbacks<ImageSaveLoader.LoadResult> {

        private val fragmentRef = WeakReference(dialogFragment)

        override fun onCreateLoader(
                id: Int, args: Bundle?
        ): Loader<ImageSaveLoader.LoadResult> {
            // Throws instead of returning a loader when the fragment or its activity no longer
            // exists.
            val dialogFragment = fragmentRef.get()
                ?: throw IllegalStateException("WallpaperViewerDialogFragment has already gone.")
            val activity = dialogFragment.activity
                ?: throw IllegalStateException("Attached activity has already gone.")
            // The progress dialog is shown before the loader is returned. DownloadLoader keeps it
            // so the later callbacks can close it.
            val dialog = DialogLauncher.getInstance().show(
                    dialogFragment.fragmentManager ?: throw IllegalStateException("No FragmentManager."),
                    ProgressDialogFragment::class.java,
                    null,
                    "WallpaperDownloadProgressDialog"
            ) as ProgressDialogFragment
            val checkedArgs = args!!
            val imageUrl = checkedArgs.getString("IMAGE_URL")
                ?: throw IllegalStateException("No imageUrl.")
            val fileName = checkedArgs.getString("FILE_NAME")
                ?: throw IllegalStateException("No fileName.")
            // The loader gets the application context, not the activity.
            val context = activity.applicationContext
            return DownloadLoader(dialog, context, imageUrl, fileName)
        }

        override fun onLoadFinished(
            loader: Loader<ImageSaveLoader.LoadResult>, data: ImageSaveLoader.LoadResult) {
            val dialogFragment = fragmentRef.get()
                ?: throw IllegalStateException(WallpaperViewerDialogFragment::class.java.simpleName + " has already gone unexpectedly.")
            val activity = dialogFragment.activity
                ?: throw IllegalStateException("Attached activity has already gone.")
            // Only DownloadLoader carries the progress dialog, so any other loader type is
            // rejected.
            if (loader !is DownloadLoader) {
                throw ClassCastException("Loader is not an instance of " + DownloadLoader::class.java.simpleName)
            }
            // Maps each of the three results to a toast message; this when has to stay exhaustive
            // if LoadResult gains a value.
            val message =
                when (data) {
                    ImageSaveLoader.LoadResult.SUCCESS -> R.string.toast_myitem_complete_save
                    ImageSaveLoader.LoadResult.FATAL_FAILURE -> R.string.dialog_message_storage_not_mounted
                    ImageSaveLoader.LoadResult.FAILURE -> R.string.toast_myitem_error_progress
                }
            ToastUtils.showShortToast(activity, message)
            // Closes the progress dialog first and then the viewer. The state-loss variants allow
            // this even after the fragment state has been saved.
            loader.dialog.dismissAllowingStateLoss()
            dialogFragment.dismissAllowingStateLoss()
        }

        override fun onLoaderReset(loader: Loader<ImageSaveLoader.LoadResult>) {
            if (loader !is DownloadLoader) {
                throw ClassCastException("Loader is not an instance of " + DownloadLoader::class.java.simpleName)
            }
            // On reset only the progress dialog is closed, and the viewer stays open.
            loader.dialog.dismissAllowingStateLoss()
        }

        /**
         * Adds only the dialog reference to ImageSaveLoader and passes the other arguments through
         * unchanged.
         */
        private class DownloadLoader(
            val dialog: ProgressDialogFragment, context: Context, imageName: String, fileName: String
        ) : ImageSaveLoader(context, imageName, fileName)

    }

    companion object {
        const val TAG = "WallpaperViewerDialogFragment"

        /**
         * Stores the badge under "item", the key that onCreateDialog reads back.
         */
        fun createArguments(item: Badge): Bundle {
            val bundle = Bundle()
            bundle.putSerializable("item", item)
            return bundle
        }
    }

}
