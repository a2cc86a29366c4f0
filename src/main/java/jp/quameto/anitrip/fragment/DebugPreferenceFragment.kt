/*
 * Debug settings screen where a tester picks the API server and a dummy location from choice
 * dialogs and toggles debug check-in. It also has buttons that open fixed app-scheme and mailto
 * URLs in WebViewActivity. The chosen values start from the application's current settings and
 * stay in fragment fields while the screen is open. Choice dialogs report back through
 * onChoiceSelected, keyed by request code, and each change redraws the labels through updateViews.
 * All values are written back in onPause, and a server switch there also clears stored items, logs
 * out and relaunches StartupActivity.
 */
package jp.quameto.anitrip.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder
import app.download.RealmDownloadStore
import app.dialog.BaseOnClickDialogFragment
import app.util3.ItemRegistryHelper
import jp.quameto.anitrip.AppConstants.ApiServer
import jp.quameto.anitrip.AppConstants.Area
import jp.quameto.anitrip.ButaimeguriApplication
import jp.quameto.anitrip.R
import jp.quameto.anitrip.activity.StartupActivity
import jp.quameto.anitrip.activity.WebViewActivity
import jp.quameto.anitrip.backend.DatabaseException
import app.util.LocationOverride
import app.util.Logger

/**
 * Implements ChoiceListener so that dialogs opened with showDialogForResult deliver the selected
 * index back to this fragment.
 */
class DebugPreferenceFragment : BaseFragment(), BaseOnClickDialogFragment.ChoiceListener {

    private var unbinder: Unbinder? = null

    @BindView(R.id.settingApiServerPreferenceTextView)
    @JvmField
    var mApiServerPreferenceTextView: TextView? = null

    @BindView(R.id.settingDebugCheckinImageView)
    @JvmField
    var mDebugCheckinImageView: ImageView? = null

    @BindView(R.id.settingDummyLocationTextView)
    @JvmField
    var mDummyLocationTextView: TextView? = null

    /**
     * These are read from the application once, when the fragment is built; onPause compares the
     * live settings against them to decide what must be saved.
     */
    private var apiServerType: ApiServer = ButaimeguriApplication.getApiServer()
    private var dummyLocationType: Area = ButaimeguriApplication.getApiSettings().getDummyLocation()
    private var checkinEnabled: Boolean = ButaimeguriApplication.getApiSettings().isDebugCheckin()
    /**
     * Labels for the choice dialogs, filled by loadSettingNames in enum declaration order so that
     * a dialog index maps straight back to its enum constant.
     */
    private val apiServerNames = ArrayList<String>()
    private val dummyLocationNames = ArrayList<String>()

    /**
     * Deletes every stored item through a RealmDownloadStore, which use closes afterwards. A
     * DatabaseException is logged and not rethrown, so the server switch in onPause carries on
     * even when clearing fails.
     */
    private fun executeRequest() {
        try {
            RealmDownloadStore(requireActivity(), ButaimeguriApplication.getRealm()).use { store ->
                ItemRegistryHelper.clearAll(store)
            }
        } catch (e: DatabaseException) {
            Logger.error(TAG, e.message, e.cause)
        }
    }

    /**
     * Clearing first keeps entries from doubling when the view is created again. Server entries
     * use the enum name, which onChoiceSelected needs for valueOf; locations use their label.
     */
    private fun loadSettingNames() {
        apiServerNames.clear()
        for (type in ApiServer.values()) {
            apiServerNames.add(type.name)
        }
        dummyLocationNames.clear()
        for (area in Area.values()) {
            dummyLocationNames.add(area.label)
        }
    }

    private fun openUrl(url: String) {
        WebViewActivity.start(requireContext(), url)
    }

    /**
     * Needs the views bound in onCreateView; the !! dereferences throw before binding or after
     * onDestroyView unbinds.
     */
    private fun updateViews() {
        val on = resources.getDrawable(R.drawable.check_on)
        val off = resources.getDrawable(R.drawable.check_off)
        mDebugCheckinImageView!!.setImageDrawable(if (checkinEnabled) on else off)
        mApiServerPreferenceTextView!!.text = apiServerType.name
        mDummyLocationTextView!!.text = dummyLocationType.label
    }

    override fun onChoiceSelected(requestCode: Int, fragment: BaseOnClickDialogFragment, which: Int) {
        when (requestCode) {
            REQCODE_SERVER_VALUE_TYPE_SELECT -> {
                // which = 1 selects the second name in apiServerNames, and valueOf turns it back
                // into the second ApiServer constant.
                val name = apiServerNames[which]
                apiServerType = ApiServer.valueOf(name)
                updateViews()
            }

            REQCODE_DUMMY_LOCATION_SELECT -> {
                // Indexes Area.values() directly, which lines up with dummyLocationNames because
                // both use declaration order. The location override takes effect at once, while
                // the stored setting is only written in onPause.
                dummyLocationType = Area.values()[which]
                LocationOverride.overrideLocation = dummyLocationType.location
                updateViews()
            }
        }
    }

    @OnClick(R.id.settingDebugCheckinButton)
    fun onCheckinTypeClick(button: Button) {
        when (button.id) {
            R.id.settingDebugCheckinButton -> {
                // Only the local flag flips; the setting is saved in onPause.
                checkinEnabled = !checkinEnabled
                updateViews()
            }

            else -> {}
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val v = inflater.inflate(R.layout.fragment_debug_preference, container, false)
        // Binding has to come before updateViews, which dereferences the bound views; the Unbinder
        // is kept for onDestroyView.
        unbinder = ButterKnife.bind(this, v)
        loadSettingNames()
        updateViews()
        return v
    }

    override fun onDestroyView() {
        // Assumes onCreateView has run; unbind clears the bound view fields.
        unbinder!!.unbind()
        super.onDestroyView()
    }

    override fun onPause() {
        // Each setting is written only when it differs from the stored value.
        if (ButaimeguriApplication.getApiSettings().isDebugCheckin() != checkinEnabled) {
            ButaimeguriApplication.getApiSettings().setDebugCheckin(checkinEnabled, requireContext())
        }
        if (ButaimeguriApplication.getApiServer() != apiServerType) {
            // Order matters: stored items are cleared and the user logged out while the old server
            // is still current, then the new server is saved, and debug check-in is written again
            // after the switch.
            executeRequest()
            ButaimeguriApplication.logout()
            ButaimeguriApplication.setApiServer(apiServerType, requireContext())
            ButaimeguriApplication.getApiSettings().setDebugCheckin(checkinEnabled, requireContext())
            val intent = Intent()
            intent.setClassName(requireActivity().packageName, StartupActivity::class.java.name)
            // NEW_TASK together with CLEAR_TOP removes any activities above an existing
            // StartupActivity in its task before that activity is shown.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
        // An identity comparison is enough because Area values are enum constants.
        if (ButaimeguriApplication.getApiSettings().getDummyLocation() !== dummyLocationType) {
            ButaimeguriApplication.getApiSettings().setDummyLocation(dummyLocationType)
        }
        super.onPause()
    }

    @OnClick(R.id.settingServerPreferenceButton, R.id.settingDummyLocationButton)
    fun onServerTypeClick(button: Button) {
        val args: Bundle
        // Both branches assign args and reqCode before use; any other button id throws.
        val reqCode: Int
        when (button.id) {
            R.id.settingServerPreferenceButton -> {
                // サーバ
                args = BaseOnClickDialogFragment.makeArgs(apiServerNames)
                reqCode = REQCODE_SERVER_VALUE_TYPE_SELECT
            }

            R.id.settingDummyLocationButton -> {
                // ダミーロケーション
                args = BaseOnClickDialogFragment.makeArgs(dummyLocationNames)
                reqCode = REQCODE_DUMMY_LOCATION_SELECT
            }

            else -> throw UnsupportedOperationException("Unknown button is clicked.")
        }
        // The request code tells onChoiceSelected which list the chosen index belongs to.
        showDialogForResult(
            BaseOnClickDialogFragment::class.java,
            args,
            reqCode,
            ""
        )
    }

    @OnClick(R.id.settingUrlSchemeMailBrowserButton)
    fun onURLSchemeMailBrowserClick() {
        // Opens a fixed app-scheme URL whose query carries a browser target; the handlers below do
        // the same for other scheme paths and sample ids.
        openUrl("myapp://myapp.example/view/browser?url=https://www.google.com/")
    }

    @OnClick(R.id.settingUrlSchemeMailButton)
    fun onURLSchemeMailButtonClick() {
        openUrl("mailto://")
    }

    @OnClick(R.id.settingUrlSchemeMapButton)
    fun onURLSchemeMapButtonClick() {
        openUrl("myapp://myapp.example/view/map?Tag_id=122&latitude=38.1583425&longitude=136.128985&scale=497000")
    }

    @OnClick(R.id.settingUrlSchemeMyItemTopButton)
    fun onURLSchemeMyItemTopButtonClick() {
        openUrl("myapp://myapp.example/view/myitem-top")
    }

    @OnClick(R.id.settingUrlSchemeQRButton)
    fun onURLSchemeQRButtonClick() {
        openUrl("myapp://myapp.example/view/barcode")
    }

    @OnClick(R.id.settingUrlSchemeShopItemButton)
    fun onURLSchemeShopItemButtonClick() {
        openUrl("myapp://myapp.example/view/shop-item?id=15")
    }

    @OnClick(R.id.settingUrlSchemeShopTitleTopButton)
    fun onURLSchemeShopTitleTopButtonClick() {
        openUrl("myapp://myapp.example/view/shop-list-tag?Tag_id=122")
    }

    @OnClick(R.id.settingUrlSchemeShopTopButton)
    fun onURLSchemeShopTopButtonClick() {
        openUrl("myapp://myapp.example/view/shop-top")
    }

    @OnClick(R.id.settingUrlSchemeTitleTopButton)
    fun onURLSchemeTitleTopButtonClick() {
        // The Title_name value is passed exactly as written, still percent-encoded.
        openUrl("myapp://myapp.example/view/titletop?Tag_id=144&Title_name=%25E9%25A0%25AD%25E6%2596%2587%25E5%25AD%2597D")
    }

    @OnClick(R.id.settingUrlSchemeVoiceButton)
    fun onURLSchemeVoiceButtonClick() {
        openUrl("myapp://myapp.example/view/audio-player?Item_id=1")
    }

    companion object {
        private const val TAG = "DebugPreferenceFragment"
        /**
         * The two codes must differ so that onChoiceSelected can route each selection.
         */
        private const val REQCODE_SERVER_VALUE_TYPE_SELECT = 37681
        private const val REQCODE_DUMMY_LOCATION_SELECT = 37683
    }
}
