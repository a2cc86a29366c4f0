/*
 * Lets the signed-in user edit their profile: icon image, name, free-text profile, area, gender
 * and birthday. onCreateView wires three loaders to their listeners and starts two requests, the
 * area list and the user's profile. Their callbacks fill areas and userInfo and push both into the
 * views through bindProfileToViews. Dialogs, the date picker and the image picker write each
 * choice to its view and, where a field exists, into userInfo, and user changes set the edited
 * flag. On Done the name box and userInfo are merged into a new UserProfile and sent either as
 * JSON or, when a new icon was saved, as a file upload; success shows a toast and then finishes
 * the activity.
 */
package jp.quameto.anitrip.fragment.userpage

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.OnTextChanged
import butterknife.Unbinder

import com.android.volley.Request

import app.user.UserInfoManager

import app.util.BitmapUtils
import app.util.LanguageGroup
import app.util.Logger
import app.util.MediaStorage
import app.util.ToastUtils
import app.util.UserDataStore

import app.model.Area
import app.model.UserProfile

import app.image.loadBitmap
import app.image.loadImageWithPlaceholders

import app.dialog.ActivityResultReceiver
import app.dialog.AddressListDialogFragment
import app.dialog.BaseOnClickDialogFragment
import app.dialog.DatePickerFragment

import app.ui.fragment.handlePermissionResult
import app.ui.fragment.requestStoragePermission

import app.util3.ProfileInputValidator.validateProfileInput

import factory.LoaderFactory

import app.loader.ActivityLoaderHelper
import app.loader.LoaderHelper
import app.loader.NetworkLoader

import jp.quameto.anitrip.ButaimeguriApplication
import jp.quameto.anitrip.R
import jp.quameto.anitrip.fragment.BaseFragment

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

/**
 * Implements ActivityResultReceiver and ChoiceListener so dialogs opened with showDialogForResult
 * report back through onDialogResult and onChoiceSelected, told apart by the request code passed
 * when each dialog was opened.
 */
class ProfileSettingFragment : BaseFragment(), ActivityResultReceiver, BaseOnClickDialogFragment.ChoiceListener {

    /**
     * TAG serves as the log tag, the tag of the ActivityLoaderHelper callbacks and the tag of the
     * area dialog.
     */
    companion object {
        private const val TAG = "ProfileSettingFragment"
        private const val DIALOG_ADDRESS = 37252
        private const val DIALOG_GENDER = 37254
        private const val REQUEST_EXTERNAL_APP_IMAGE = 29779
    }

    /**
     * ButterKnife fills these in onCreateView and unbind sets them back to null, so the !! uses
     * below hold only while the view exists.
     */
    @BindView(R.id.userIconImageView) @JvmField var mUserIconImageView: ImageView? = null
    @BindView(R.id.userIconSettingView) @JvmField var mUserIconSettingView: TextView? = null
    @BindView(R.id.userNameEditText) @JvmField var mUserNameEditText: EditText? = null
    @BindView(R.id.userProfileEditText) @JvmField var mUserProfileEditText: EditText? = null
    @BindView(R.id.characterCountTextView) @JvmField var mCharacterCountTextView: TextView? = null
    @BindView(R.id.userAreaButton) @JvmField var mUserAreaButton: Button? = null
    @BindView(R.id.userGenderButton) @JvmField var mUserGenderButton: Button? = null
    @BindView(R.id.birthdayButton) @JvmField var mBirthdayButton: Button? = null
    @BindView(R.id.doneButton) @JvmField var mDoneButton: Button? = null

    private var unbinder: Unbinder? = null
    /**
     * Each request kind has its own helper, so each has its own listener and its own cancelAll in
     * onDestroy.
     */
    private val profileLoader = LoaderFactory.getFactory().defaultLoaderHelper
    private val saveLoader = LoaderFactory.getFactory().defaultLoaderHelper
    private val areaLoader = LoaderFactory.getFactory().defaultLoaderHelper

    /**
     * Null until the profile request succeeds; after that, the pickers and the profile text
     * watcher change it in place, and Done does nothing while it is null.
     */
    private var userInfo: UserProfile? = null
    /**
     * Cache path of the cropped icon PNG; a non-null value switches saveProfile from the JSON
     * update to the file upload.
     */
    private var iconPath: String? = null
    private var edited: Boolean = false
    /**
     * Null until the area list loads; once loaded its first entry is the "none" placeholder.
     */
    private var areas: ArrayList<Area>? = null
    /**
     * True only while a load started by a tap on the area button is pending.
     */
    private var openAreaOnLoad: Boolean = false

    private val profileLoadListener = object : LoaderHelper.LoaderCallback {
        // Reads only the first element of the "data" array; a response without it throws
        // JSONException. edited is cleared after binding because the setText calls in
        // bindProfileToViews fire the text watchers, which set it to true.
        override fun onSuccess(helper: NetworkLoader<*>, request: Request<JSONObject>?, response: JSONObject) {
            val userProfile = UserProfile()
            val dataArray = response.getJSONArray("data")
            val dataObject = dataArray.getJSONObject(0)
            userProfile.readJson(dataObject)
            userInfo = userProfile
            bindProfileToViews()
            edited = false
        }

        override fun onError(helper: NetworkLoader<*>, request: Request<JSONObject>?, error: Exception) {}
    }

    private val saveListener = object : LoaderHelper.LoaderCallback {
        // Waits 1000 ms on a Handler of the current thread before finishAfterSave, giving the
        // toast time on screen before the activity closes.
        override fun onSuccess(helper: NetworkLoader<*>, request: Request<JSONObject>?, response: JSONObject) {
            ToastUtils.showShortToast(requireActivity(), R.string.toast_profilesetting_save_success)
            Handler().postDelayed({ finishAfterSave(this@ProfileSettingFragment) }, 1000)
        }

        override fun onError(helper: NetworkLoader<*>, request: Request<JSONObject>?, error: Exception) {}
    }

    private val areaLoadListener = object : LoaderHelper.LoaderCallback {
        // A placeholder Area with DEFAULT_ID and the "none" label goes to position 0, so three
        // areas from the server become a list of four with "none" first; a null parse result still
        // gives that one-item list.
        override fun onSuccess(helper: NetworkLoader<*>, request: Request<JSONObject>?, response: JSONObject) {
            val dataArray = response.getJSONArray("data")
            areas = Area.parseList(dataArray)
            if (areas == null) {
                areas = ArrayList()
            }
            val area = Area()
            area.id = Area.DEFAULT_ID
            area.area = getString(R.string.textview_firstboot_signup_none)
            areas!!.add(0, area)
            // The dialog opens only for a load started by a tap, and the flag is reset so a later
            // load does not open it.
            if (openAreaOnLoad) {
                showAreaDialog()
            }
            openAreaOnLoad = false
            // The area and profile requests can finish in either order. Binding again here lets
            // the saved area id resolve to a name once the list exists; a name the user typed is put
            // back, and edited stays as it was, since these setText calls are no edit of the user's.
            val wasEdited = edited
            val typedName = mUserNameEditText!!.text.toString()
            bindProfileToViews()
            if (wasEdited) {
                mUserNameEditText!!.setText(typedName)
            }
            edited = wasEdited
        }

        override fun onError(helper: NetworkLoader<*>, request: Request<JSONObject>?, error: Exception) {}
    }

    /**
     * Read-only access to edited for code outside the fragment.
     */
    val isEdited: Boolean
        get() = edited

    /**
     * Opens the system document picker limited to openable images; the chosen item returns to
     * onActivityResult under REQUEST_EXTERNAL_APP_IMAGE.
     */
    fun pickImage() {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_OPEN_DOCUMENT
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        startActivityForResult(intent, REQUEST_EXTERNAL_APP_IMAGE)
    }

    fun showCameraStorageDisabled() {
        ToastUtils.showShortToast(requireContext(), getString(R.string.dialog_message_alert_seichinow_camera_storage_disable))
    }

    @OnTextChanged(value = [R.id.userNameEditText], callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    fun afterNameChanged() {
        edited = true
    }

    @OnTextChanged(value = [R.id.userProfileEditText], callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    fun afterProfileChanged(editable: Editable) {
        // Shows the characters left out of 200: 150 typed shows "50" and 210 shows "-10"; the
        // fixed locale keeps the digit format independent of the device.
        mCharacterCountTextView!!.text = String.format(Locale.JAPAN, "%d", 200 - editable.length)
        // Before the profile has loaded only the counter and the flag change.
        if (userInfo != null) {
            userInfo!!.profile = mUserProfileEditText!!.text.toString()
        }
        edited = true
    }

    /**
     * Only the area dialog's result is handled: a non-OK result is ignored, while an OK result
     * under any other request code throws.
     */
    override fun onDialogResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == DIALOG_ADDRESS) {
            // A missing "area_result" extra gives null and changes nothing, while a null intent or
            // extras bundle throws on !!.
            val area = data!!.extras!!.getSerializable("area_result") as Area?
            if (area == null) {
                return
            }
            mUserAreaButton!!.text = area.area
            if (userInfo != null) {
                userInfo!!.areaCodeId = area.id
            }
            edited = true
        } else {
            throw UnsupportedOperationException("Unknown request code: $requestCode")
        }
    }

    override fun onChoiceSelected(requestCode: Int, fragment: BaseOnClickDialogFragment, which: Int) {
        if (requestCode != DIALOG_GENDER) {
            throw UnsupportedOperationException("Unknown request code: $requestCode")
        }
        val genders = UserDataStore.getGenderLabels(requireActivity())
        val genderValues = UserDataStore.getGenderValues()
        // which indexes both the label list and the value list, so the two lists must stay in the
        // same order.
        mUserGenderButton!!.text = genders[which]
        // Before the profile has loaded only the label changes; the profile load then binds it again.
        userInfo?.gender = genderValues[which]
        edited = true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        // Decodes the chosen image, crops it square, rotates it by EXIF data read from its file
        // path (an empty string when the URI gives none), writes it as icon.png in the cache
        // directory, replacing any earlier pick, and shows it. An exception in any step is printed
        // and the remaining steps are skipped.
        if (requestCode == REQUEST_EXTERNAL_APP_IMAGE && intent != null) {
            try {
                val originaluri = intent.data
                if (originaluri != null) {
                    val inputStream = requireActivity().contentResolver.openInputStream(originaluri) ?: return

                    Logger.info(TAG, "select image: $originaluri")

                    var src = BitmapFactory.decodeStream(inputStream)
                    inputStream.close()
                    src = BitmapUtils.cropToSquare(src)
                    src = BitmapUtils.rotateByExif(src, MediaStorage.getRealPathFromUri(requireActivity(), originaluri) ?: "")
                    iconPath = BitmapUtils.savePng(requireActivity().cacheDir.absolutePath + File.separator + "icon.png", src)
                    if (mUserIconImageView != null) {
                        mUserIconImageView!!.loadBitmap(requireActivity(), src, true)
                    }
                    edited = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Both icon views only ask for storage permission; the grant result arrives in
     * onRequestPermissionsResult and goes on to handlePermissionResult.
     */
    private fun onIconSettingClick(fragment: ProfileSettingFragment, view: View) {
        fragment.requestStoragePermission()
    }

    private fun onIconImageClick(fragment: ProfileSettingFragment, view: View) {
        fragment.requestStoragePermission()
    }

    @OnClick(R.id.userAreaButton)
    fun onAreaButtonClick() {
        // A tap before the list has loaded starts a load that opens the dialog when it arrives;
        // another tap while waiting sends another request.
        if (areas == null) {
            loadAreaList(true)
            return
        }
        showAreaDialog()
    }

    private fun loadAreaList(openOnLoad: Boolean) {
        openAreaOnLoad = openOnLoad
        val params = "lng_type=" + LanguageGroup.getLocaleGroup()
        areaLoader.get("areacode", params)
    }

    @OnClick(R.id.userGenderButton)
    fun onGenderButtonClick() {
        val genders = UserDataStore.getGenderLabels(requireActivity())
        val args = BaseOnClickDialogFragment.makeArgs(genders)
        showDialogForResult(BaseOnClickDialogFragment::class.java, args, DIALOG_GENDER, "tag")
    }

    @OnClick(R.id.birthdayButton)
    fun onBirthdayButtonClick() {
        // The picker starts at 1 January 1990, since Calendar months count from 0.
        val defaultCal = Calendar.getInstance()
        defaultCal.set(Calendar.YEAR, 1990)
        defaultCal.set(Calendar.MONTH, 0)
        defaultCal.set(Calendar.DAY_OF_MONTH, 1)
        val defaultDate = defaultCal.time
        DatePickerFragment.show(defaultDate, requireActivity()) { date ->
            if (date == null) {
                userInfo?.birthday = null
                mBirthdayButton!!.setText(R.string.textview_firstboot_signup_none)
                return@show
            }
            // The birthday is stored as "yyyy-MM-dd" and shown with year, month and day marks, so
            // 9 March 2001 is stored as "2001-03-09" and shown as "2001年3月9日".
            val input = DateFormat.format("yyyy-MM-dd", date).toString()
            userInfo?.birthday = input
            mBirthdayButton!!.text = DateFormat.format("yyyy年M月d日", date).toString()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Listeners and callbacks are set before either request starts; only the profile and save
        // loaders get an ActivityLoaderHelper callback.
        profileLoader.setListener(profileLoadListener)
        profileLoader.setCallback(ActivityLoaderHelper(requireActivity(), TAG))
        saveLoader.setListener(saveListener)
        saveLoader.setCallback(ActivityLoaderHelper(requireActivity(), TAG))
        areaLoader.setListener(areaLoadListener)

        val view = inflater.inflate(R.layout.fragment_profile_setting, container, false)
        unbinder = ButterKnife.bind(this, view)
        mUserIconSettingView!!.setOnClickListener { v -> onIconSettingClick(this@ProfileSettingFragment, v) }
        mUserIconImageView!!.setOnClickListener { v -> onIconImageClick(this@ProfileSettingFragment, v) }
        // The three buttons show "none" until loaded data replaces them.
        mUserAreaButton!!.setText(R.string.textview_firstboot_signup_none)
        mUserGenderButton!!.setText(R.string.textview_firstboot_signup_none)
        mBirthdayButton!!.setText(R.string.textview_firstboot_signup_none)

        // The area list and the profile are requested together, and either may finish first.
        loadAreaList(false)

        val params = "id=" + ButaimeguriApplication.getCurrentUser().id
        profileLoader.get("user", params)

        return view
    }

    override fun onDestroy() {
        profileLoader.cancelAll()
        saveLoader.cancelAll()
        areaLoader.cancelAll()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Relies on onCreateView having set unbinder.
        unbinder!!.unbind()
        super.onDestroyView()
    }

    /**
     * Takes the name from the edit box and every other field from userInfo, so it needs a loaded
     * profile; the !! uses throw otherwise. When no new icon was picked, the image URI fields are
     * set to null.
     */
    private fun buildUserInfo(): UserProfile {
        val userProfile = UserProfile()
        userProfile.name = mUserNameEditText!!.text.toString()
        userProfile.areaCodeId = userInfo!!.areaCodeId
        userProfile.gender = userInfo!!.gender
        userProfile.birthday = userInfo!!.birthday
        userProfile.profile = userInfo!!.profile
        userProfile.updatedAt = userInfo!!.updatedAt

        if (iconPath == null) {
            userProfile.imageUri = null
            userProfile.imageOriginalUri = null
            userProfile.imageSmallUri = null
        }

        return userProfile
    }

    @OnClick(R.id.doneButton)
    fun onDoneButtonClick() {
        if (userInfo == null) {
            return
        }
        // This check uses the profile text kept in userInfo; saveProfile checks again with the
        // text of the profile box.
        val input = mUserNameEditText!!.text.toString()
        val profile = userInfo!!.profile
        if (!validateProfileInput(input, profile, this)) {
            return
        }
        saveProfile()
    }

    private fun saveProfile() {
        val input = mUserNameEditText!!.text.toString()
        val profile = mUserProfileEditText!!.text.toString()
        if (!validateProfileInput(input, profile, this)) {
            return
        }
        val userProfile = buildUserInfo()
        val userId = ButaimeguriApplication.getCurrentUser().id

        try {
            // Without a new icon, the body is sent as JSON to "user/" followed by the user id;
            // with one, the id goes into the body and the PNG is sent as a file to "user".
            if (iconPath == null) {
                val body = userProfile.toJson()
                // An explicit JSON null is put under each key whose value is null, so the request
                // carries null for a cleared field whatever toJson wrote for it.
                if (userProfile.areaCodeId == null) {
                    body.put("AreaCode_id", JSONObject.NULL)
                }
                if (userProfile.gender == null) {
                    body.put("gender", JSONObject.NULL)
                }
                if (userProfile.birthday == null) {
                    body.put("birthday", JSONObject.NULL)
                }
                if (userProfile.profile == null) {
                    body.put("profile", JSONObject.NULL)
                }

                saveLoader.sendJson("user/" + userId, body, false)
            } else {
                userProfile.id = userId
                val json = userProfile.toJson()
                if (userProfile.areaCodeId == null) {
                    json.put("AreaCode_id", JSONObject.NULL)
                }
                if (userProfile.gender == null) {
                    json.put("gender", JSONObject.NULL)
                }
                if (userProfile.birthday == null) {
                    json.put("birthday", JSONObject.NULL)
                }
                if (userProfile.profile == null) {
                    json.put("profile", JSONObject.NULL)
                }

                saveLoader.sendFile("user", json, iconPath!!, true)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * Refreshes the user's identity through UserInfoManager, then finishes the host activity only
     * if the fragment is still attached after the delay.
     */
    private fun finishAfterSave(fragment: ProfileSettingFragment) {
        UserInfoManager.getInstance().identifyUser()
        fragment.activity?.finish()
    }

    /**
     * Passes the whole list, "none" entry included, under "area_array"; the pick returns through
     * onDialogResult under DIALOG_ADDRESS.
     */
    private fun showAreaDialog() {
        if (areas == null) {
            return
        }
        val args = Bundle()
        args.putSerializable("area_array", areas)
        showDialogForResult(AddressListDialogFragment::class.java, args, DIALOG_ADDRESS, TAG)
    }

    /**
     * Each part overwrites its view only when its value is present, so a missing area, gender or
     * birthday keeps the "none" text set in onCreateView.
     */
    private fun bindProfileToViews() {
        val imageUri = userInfo?.imageUri
        if (imageUri != null) {
            val context = context
            if (context != null) {
                val view = mUserIconImageView
                if (view != null) {
                    view.loadImageWithPlaceholders(
                        context,
                        imageUri,
                        R.drawable.loading_user_icon_large,
                        R.drawable.noimage_user_icon_large,
                        true
                    )
                }
            }
        }

        // These setText calls fire the text watchers, so edited becomes true and
        // afterProfileChanged copies the profile text back into userInfo.
        mUserNameEditText!!.setText(userInfo?.name)
        mUserProfileEditText!!.setText(userInfo?.profile)

        val areaCodeId = if (userInfo == null) null else userInfo!!.areaCodeId
        // The area name is found by a linear scan on id; if there is no match or the list has not
        // loaded yet, the button keeps its text.
        if (areaCodeId != null) {
            val areaIndex = areaCodeId
            if (areas != null) {
                var area: Area? = null
                for (a in areas!!) {
                    if (a.id != null && a.id == areaIndex) {
                        area = a
                        break
                    }
                }
                if (area != null) {
                    mUserAreaButton!!.text = area.area
                }
            }
        }

        val gender = if (userInfo == null) null else userInfo!!.gender
        if (gender != null) {
            val genders = UserDataStore.getGenderLabels(requireActivity())
            // The stored gender is converted with toInt and used as a position in the label list,
            // so a value of 1 shows the second label.
            mUserGenderButton!!.text = genders[gender.toInt()]
        }

        val birthday = if (userInfo == null) null else userInfo!!.birthday
        if (birthday != null) {
            // Parses the stored "yyyy-MM-dd" form; a string in another form makes parse throw
            // ParseException.
            val parseFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val date = parseFormat.parse(birthday)
            if (date != null) {
                mBirthdayButton!!.text = DateFormat.format("yyyy年M月d日", date).toString()
            }
        }
    }

    /**
     * Passes the result on to the shared permission handler, which picks up the request that
     * requestStoragePermission started.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        handlePermissionResult(requestCode, grantResults)
    }
}
