/*
 * Collects a new user's name, profile text, area, gender, birthday, icon and notification choice
 * on first boot, then registers the user with the server. Pressing create validates the input, may
 * first ask for the notification permission, and then submitUser posts the profile through
 * userLoader. Each loader's success callback starts the next request: updateCallback fetches the
 * user with userInfoLoader, fetchUserCallback stores the user and posts a news-read mark with
 * newsLoader, and registerCallback opens SelectInterestActivity. The shared state is user, areaId,
 * iconPath, notifyEnabled and progressDialog, and onCreateView must attach the loader listeners
 * before any request goes out.
 */
package jp.quameto.anitrip.fragment.firstboot

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnCheckedChanged
import butterknife.OnClick
import butterknife.OnTextChanged
import butterknife.Unbinder

import com.android.volley.Request

import app.dialog.ActivityResultReceiver
import app.dialog.AddressListDialogFragment
import app.dialog.BaseOnClickDialogFragment
import app.dialog.DatePickerFragment
import app.dialog2.ProgressDialogFragment
import factory.LoaderFactory
import app.image.loadBitmap
import app.image.loadImageWithPlaceholders
import app.loader.LoaderHelper
import app.loader.NetworkLoader
import app.model.Area
import app.model.UserProfile
import app.permission2.onRequestPermissionsResult
import app.permission2.requestStoragePermission
import app.user.AnalyticsEvents
import app.util.AppUtils
import app.util.BitmapUtils
import app.util.LanguageGroup
import app.util.Logger
import app.util.MediaStorage
import app.util.ToastUtils
import app.util.UserDataStore
import app.util3.ProfileInputValidator

import jp.quameto.anitrip.ButaimeguriApplication
import jp.quameto.anitrip.R
import jp.quameto.anitrip.activity.firstboot.SelectInterestActivity
import jp.quameto.anitrip.fragment.BaseFragment

import java.io.File
import java.util.Calendar

import org.json.JSONException
import org.json.JSONObject

class RegisterUserInfoFragment : BaseFragment(), ActivityResultReceiver,
    BaseOnClickDialogFragment.ChoiceListener {

    /**
     * Request codes that tell apart results from the area dialog, the image picker and the gender
     * dialog.
     */
    companion object {
        private const val REQUEST_ADDRESS: Int = 37252
        private const val REQUEST_SELECT_PHOTO: Int = 37251
        private const val REQUEST_SELECT_GENDER: Int = 37254
    }

    /**
     * These ButterKnife-bound views stay null until onCreateView binds them, so the non-null
     * assertions used on them hold only while the view exists.
     */
    @JvmField
    @BindView(R.id.birthdayButton)
    var mBirthdayButton: Button? = null

    @JvmField
    @BindView(R.id.characterCountTextView)
    var mCharacterCountTextView: TextView? = null

    @JvmField
    @BindView(R.id.userAreaButton)
    var mUserAreaButton: Button? = null

    @JvmField
    @BindView(R.id.userGenderButton)
    var mUserGenderButton: Button? = null

    @JvmField
    @BindView(R.id.userIconImageView)
    var mUserIconImageView: ImageView? = null

    @JvmField
    @BindView(R.id.userIconSettingView)
    var mUserIconSettingView: TextView? = null

    @JvmField
    @BindView(R.id.userNameEditText)
    var mUserNameEditText: EditText? = null

    @JvmField
    @BindView(R.id.userProfileEditText)
    var mUserProfileEditText: EditText? = null
    /**
     * Shown by submitUser, and dismissed by whichever callback ends the request chain or fails.
     */
    private var progressDialog: ProgressDialogFragment? = null
    /**
     * Emptied by clearViews after the view is destroyed.
     */
    val viewCache12: MutableMap<Int?, View?> = mutableMapOf()

    private var unbinder: Unbinder? = null
    /**
     * Sends the create or update request, and its result goes to updateCallback.
     */
    private val userLoader: LoaderHelper = LoaderFactory.getFactory().defaultLoaderHelper

    private val userInfoLoader: LoaderHelper = LoaderFactory.getFactory().defaultLoaderHelper

    private val newsLoader: LoaderHelper = LoaderFactory.getFactory().defaultLoaderHelper
    private var user: UserProfile? = null
    /**
     * First step after the profile upload: it copies the server-issued id and token into user,
     * then asks for the stored user.
     */
    private val updateCallback: LoaderHelper.LoaderCallback = object : LoaderHelper.LoaderCallback {
        override fun onSuccess(
            helper: NetworkLoader<*>,
            request: Request<JSONObject>?,
            response: JSONObject
        ) {
            // When the response has no data object, user keeps its existing id, and that id is
            // used for the fetch.
            val resdata = response.optJSONObject("data")
            if (resdata != null) {
                val u = UserProfile()
                u.readJson(resdata)
                // keep Id and token
                user!!.id = u.id
                user!!.userToken = u.userToken
            }
            // The indexing call on the loader issues a request for path "user/" with an id query,
            // answered by fetchUserCallback.
            userInfoLoader["user/", "id=" + user!!.id]
        }

        override fun onError(helper: NetworkLoader<*>, request: Request<JSONObject>?, error: Exception) {
            progressDialog?.dismissAllowingStateLoss()
        }
    }
    /**
     * Second step: it merges the server's copy of the user and moves on to marking the news item
     * read.
     */
    private val fetchUserCallback: LoaderHelper.LoaderCallback = object : LoaderHelper.LoaderCallback {
        override fun onSuccess(
            helper: NetworkLoader<*>,
            request: Request<JSONObject>?,
            response: JSONObject
        ) {
            // user save
            val obj = response.getJSONArray("data").getJSONObject(0)
            // Only updatedAt and convertFlag come from the server copy, so the values the user
            // typed into this form stay in place.
            val u = UserProfile()
            u.readJson(obj)
            user!!.updatedAt = u.updatedAt
            user!!.convertFlag = u.convertFlag
            // The user is stored in the application before markNewsRead runs, because markNewsRead
            // reads the id back through getCurrentUser.
            ButaimeguriApplication.setUser(user)
            ButaimeguriApplication.setNotificationEnabled(notifyEnabled)
            markNewsRead()
        }

        override fun onError(helper: NetworkLoader<*>, request: Request<JSONObject>?, error: Exception) {
            progressDialog?.dismissAllowingStateLoss()
        }
    }
    /**
     * Last step, attached to newsLoader: once the read mark succeeds, registration counts as
     * finished.
     */
    private val registerCallback: LoaderHelper.LoaderCallback = object : LoaderHelper.LoaderCallback {
        override fun onSuccess(
            helper: NetworkLoader<*>,
            request: Request<JSONObject>?,
            response: JSONObject
        ) {
            progressDialog?.dismissAllowingStateLoss()
            AnalyticsEvents.finishUserRegistration().send()
            // start activity.
            val intent = Intent().apply {
                setClassName(activity!!.packageName, SelectInterestActivity::class.java.name)
            }
            startActivity(intent)
        }

        override fun onError(helper: NetworkLoader<*>, request: Request<JSONObject>?, error: Exception) {
            progressDialog?.dismissAllowingStateLoss()
        }
    }
    /**
     * Stays null until the area codes load, and onAreaButtonClick uses that null to decide whether
     * to fetch first.
     */
    private var areaList: ArrayList<Area>? = null
    /**
     * Set to the saved PNG path once a photo is picked, and it decides whether submitUser uploads
     * a file.
     */
    private var iconPath: String? = null
    private var areaId: Int? = Area.DEFAULT_ID
    private val areaCodeLoader: LoaderHelper = LoaderFactory.getFactory().defaultLoaderHelper
    /**
     * Builds the area list and puts a "none" entry at index 0 with Area.DEFAULT_ID, so the user
     * can clear a choice they made.
     */
    private val areaCallback: LoaderHelper.LoaderCallback = object : LoaderHelper.LoaderCallback {
        override fun onSuccess(
            helper: NetworkLoader<*>,
            request: Request<JSONObject>?,
            response: JSONObject
        ) {
            // getJSONArray throws JSONException when "data" is missing, and onSuccess does not
            // catch it.
            val array = response.getJSONArray("data")
            areaList = Area.parseList(array)
            if (areaList == null) {
                areaList = ArrayList()
            }
            val none = Area()
            none.id = Area.DEFAULT_ID
            none.area = getString(R.string.textview_firstboot_signup_none)
            areaList!!.add(0, none)
            // Opens the picker only if the load was started by a tap on the area button, then
            // resets the flag so later loads stay silent.
            if (areaOpenPending) {
                showAreaPicker()
            }
            areaOpenPending = false
        }

        // Failures are ignored and areaList stays null, so the next tap on the area button tries
        // the load again.
        override fun onError(helper: NetworkLoader<*>, request: Request<JSONObject>?, error: Exception) {
        }
    }

    private var areaOpenPending: Boolean = false
    /**
     * Starts as true and follows the notification switch; the chain saves it to the application
     * after the fetch.
     */
    private var notifyEnabled: Boolean = true
    /**
     * Registered while the fragment is being constructed, which registerForActivityResult
     * requires, and its result only resumes submission.
     */
    private val permissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted: Boolean ->
            onNotificationPermissionResult(
                granted
            )
        }

    /**
     * Builds the request payload from the name field and the values already kept in user, so the
     * gender, birthday and profile picked in dialogs carry over.
     */
    private fun buildUser2(): UserProfile {
        val w = UserProfile()

        w.name = mUserNameEditText!!.text.toString()
        // An areaId of 0 leaves areaCodeId unset, and submitUser then sends AreaCode_id as JSON
        // null.
        if ((areaId != 0)) {
            w.areaCodeId = areaId
        }
        w.gender = user!!.gender
        w.birthday = user!!.birthday
        w.profile = user!!.profile
        w.updatedAt = user!!.updatedAt

        // With no picked icon, the image URIs are sent as null instead of any old values.
        if (iconPath == null) {
            w.imageUri = null
            w.imageOriginalUri = null
            w.imageSmallUri = null
        }

        w.convertFlag = 2

        return w
    }

    private fun onIconSettingClick(v: View?) {
        requestStoragePermission()
    }

    private fun onIconClick(v: View?) {
        requestStoragePermission()
    }

    /**
     * Records whether the picker should open once the list arrives, then requests the area codes
     * for the current locale group.
     */
    private fun loadAreaCode(shouldOpenDialog: Boolean) {
        areaOpenPending = shouldOpenDialog
        val lngType = "lng_type=" + LanguageGroup.getLocaleGroup().toInt()
        areaCodeLoader["areacode", lngType]
    }

    /**
     * Runs whether or not the permission was granted, so registration goes on either way.
     */
    private fun onNotificationPermissionResult(ignored: Boolean?) {
        submitUser(buildUser2())
    }

    /**
     * Sends the news-read mark for the current user, and stops with the progress dialog dismissed
     * when the user id is null or the news id is 0.
     */
    private fun markNewsRead() {
        val userId = ButaimeguriApplication.getCurrentUser().id
        if (userId == null) {
            Logger.error("RegisterUserInfoFragment", "User Id is null")
            progressDialog?.dismissAllowingStateLoss()
            return
        }
        val newsId: Int = ButaimeguriApplication.getEulaId()
        if (newsId == 0) {
            Logger.error("RegisterUserInfoFragment", "newsId is null.")
            progressDialog?.dismissAllowingStateLoss()
            return
        }
        val readJson = JSONObject()
        try {
            readJson.put("News_id", newsId)
            readJson.put("User_id", userId)
            readJson.put("checked", 1)
            newsLoader.sendJson("readnews", readJson, true)
        } catch (e: JSONException) {
            Logger.error("RegisterUserInfoFragment", "Bind Json exception: $e")
            e.printStackTrace()
        }
    }

    /**
     * Sends the profile. Without an icon it posts JSON to "user/{id}" for a known user or "user/"
     * for a new one, with isNew as the flag. With an icon it always uploads the file to "user/".
     * For example, a first-time user with no photo has a null id, so the JSON goes to "user/" with
     * the flag true.
     */
    private fun submitUser(w: UserProfile) {
        val userId: Int? = user!!.id
        val isNew = userId == null
        // The id goes into the payload only when a known user uploads an icon, because the file
        // upload always targets "user/" without an id.
        if (!isNew && iconPath != null) {
            w.id = userId
        }

        try {
            val json = w.toJson()
            // Null fields are written as explicit JSON null, so the server receives the keys even
            // when they are empty.
            if (w.areaCodeId == null) {
                json.put("AreaCode_id", JSONObject.NULL)
            }
            if (w.gender == null) {
                json.put("gender", JSONObject.NULL)
            }
            if (w.birthday == null) {
                json.put("birthday", JSONObject.NULL)
            }
            if (w.profile == null) {
                json.put("profile", JSONObject.NULL)
            }
            val bundle = ProgressDialogFragment.createArguments(
                getString(R.string.textview_common_process_communication)
            )
            progressDialog = showDialog<ProgressDialogFragment>(
                ProgressDialogFragment::class.java,
                bundle,
                ""
            )
            // Not cancelable, so the user cannot leave mid-chain. One of the callbacks dismisses
            // it.
            progressDialog?.isCancelable = false
            if (iconPath == null) {
                val userPath = if (userId != null) "user/$userId" else "user/"
                userLoader.sendJson(userPath, json, isNew)
            } else {
                userLoader.sendFile("user/", json, iconPath!!, true)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Passes the cached list to the address dialog, and the choice returns through onDialogResult
     * with REQUEST_ADDRESS.
     */
    private fun showAreaPicker() {
        if (areaList == null) {
            return
        }
        val args = Bundle().apply {
            putSerializable("area_array", areaList)
        }
        showDialogForResult(
            AddressListDialogFragment::class.java,
            args,
            REQUEST_ADDRESS,
            "RegisterUserInfoFragment"
        )
    }

    /**
     * Asks the document picker for any openable image, and the pick arrives in onActivityResult
     * under REQUEST_SELECT_PHOTO.
     */
    fun openImagePicker() {
        val intent = Intent().apply {
            setType("image/*")
            action = "android.intent.action.OPEN_DOCUMENT"
            addCategory("android.intent.category.OPENABLE")
        }
        startActivityForResult(intent, REQUEST_SELECT_PHOTO)
    }

    fun showStorageDisabledAlert() {
        ToastUtils.showShortToast(
            requireContext(),
            getString(R.string.dialog_message_alert_seichinow_camera_storage_disable)
        )
    }

    /**
     * Shows how many of 200 characters remain; for example, 30 typed characters show 170, and past
     * 200 the number goes negative. It also copies the text into user for submission.
     */
    @OnTextChanged(value = [R.id.userProfileEditText], callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    fun afterProfileChanged(editable: Editable) {
        mCharacterCountTextView!!.text = (200 - editable.length).toString()
        if (user != null) {
            user!!.profile = mUserProfileEditText!!.text.toString()
        }
    }

    /**
     * Non-OK results are ignored, and any request code other than the area one throws.
     */
    override fun onDialogResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            REQUEST_ADDRESS -> {
                val result = resultData!!.extras
                // A null area leaves both the label and areaId unchanged.
                val area = result!!.getSerializable("area_result") as Area?
                if (area != null) {
                    mUserAreaButton!!.text = area.area
                    areaId = area.id
                }
            }

            else -> throw UnsupportedOperationException("Unknown request code: $requestCode")
        }
    }

    /**
     * The index which is used on both the label array and the value array, so the two arrays must
     * list the genders in the same order.
     */
    override fun onChoiceSelected(requestCode: Int, dialog: BaseOnClickDialogFragment, which: Int) {
        var gender: String
        when (requestCode) {
            REQUEST_SELECT_GENDER -> {
                gender = UserDataStore.getGenderLabels(requireActivity())[which]
                val genderId = UserDataStore.getGenderValues()[which]
                mUserGenderButton!!.text = gender
                user!!.gender = genderId
            }

            else -> throw UnsupportedOperationException("Unknown request code: $requestCode")
        }
    }

    /**
     * Turns a picked image into the icon: it decodes it, crops it to a square, rotates it by its
     * EXIF data using the real file path or an empty string, saves it as cache "icon.png" and
     * shows it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        if (requestCode == REQUEST_SELECT_PHOTO) {
            if (data != null) {
                try {
                    val uri = data.data
                    if (uri != null) {
                        // The method returns quietly if the resolver gives no stream.
                        val inputStream =
                            requireActivity().contentResolver.openInputStream(uri) ?: return
                        val icon = BitmapFactory.decodeStream(inputStream)
                        inputStream.close()
                        val squareIcon = BitmapUtils.cropToSquare(icon)
                        val rotateIcon = BitmapUtils.rotateByExif(
                            squareIcon,
                            MediaStorage.getRealPathFromUri(requireActivity(), uri) ?: ""
                        )
                        iconPath =
                            BitmapUtils.savePng(requireActivity().cacheDir.absolutePath + File.separator + "icon.png", rotateIcon)
                        if (mUserIconImageView != null) {
                            mUserIconImageView!!.loadBitmap(requireActivity(), rotateIcon, true)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * On the first tap the list is loaded and the picker opens from areaCallback; after that the
     * picker opens at once.
     */
    @OnClick(R.id.userAreaButton)
    fun onAreaButtonClick() {
        if (areaList == null) {
            loadAreaCode(true)
        } else {
            showAreaPicker()
        }
    }

    /**
     * The date picker starts at 1 January 1990. For example, 5 March 2001 is stored as
     * "2001-03-05" and shown as "2001年3月5日", and a null date clears the birthday.
     */
    @OnClick(R.id.birthdayButton)
    fun onBirthdayButtonClick() {
        val start = Calendar.getInstance()
        start.apply {
            set(Calendar.YEAR, 1990)
            set(Calendar.MONTH, 0)
            set(Calendar.DAY_OF_MONTH, 1)
        }
        val startDate = start.time
        DatePickerFragment.show(startDate, requireActivity()) { date ->
            if (date == null) {
                user?.birthday = null
                mBirthdayButton!!.setText(R.string.textview_firstboot_signup_none)
            } else {
                user?.birthday =
                    DateFormat.format("yyyy-MM-dd", date).toString()
                mBirthdayButton!!.text =
                    DateFormat.format("yyyy年M月d日", date).toString()
            }
        }
    }

    /**
     * Stops when validation fails. On API 33 and later with notifications on, it requests
     * POST_NOTIFICATIONS first and submits from the permission callback; otherwise it submits at
     * once.
     */
    @OnClick(R.id.createAccountButton)
    fun onCreateAccount() {
        if (!ProfileInputValidator
                .validateProfileInput(
                    mUserNameEditText!!.text.toString(),
                    user!!.profile, this
                )
        ) {
            return
        }
        if (notifyEnabled && Build.VERSION.SDK_INT >= 33) {
            permissionLauncher.launch("android.permission.POST_NOTIFICATIONS")
            return
        }
        submitUser(buildUser2())
    }

    /**
     * Attaches each loader's listener before any request, prefetches the areas without opening the
     * picker, and falls back to an empty UserProfile when no current user exists.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        userLoader.setListener(updateCallback)
        userInfoLoader.setListener(fetchUserCallback)
        newsLoader.setListener(registerCallback)
        areaCodeLoader.setListener(areaCallback)
        val view =
            inflater.inflate(R.layout.fragment_firstboot_register_user_info, container, false)
        unbinder = ButterKnife.bind(this, view)
        loadAreaCode(false)
        user = ButaimeguriApplication.getCurrentUser()
        if (user == null) {
            user = UserProfile()
        }
        val context = context
        if (context != null && mUserIconImageView != null) {
            mUserIconImageView!!.loadImageWithPlaceholders(context, user!!
                    .imageUri,
                R.drawable.loading_user_icon_large, R.drawable.noimage_user_icon_large,
                true
            )
        }
        mUserIconSettingView!!.setOnClickListener { v: View ->
            onIconSettingClick(v)
        }
        mUserIconImageView!!.setOnClickListener { v: View -> onIconClick(v) }
        // In debug mode the name field is filled with a generated test id.
        if (ButaimeguriApplication.isDebugMode()) {
            mUserNameEditText!!.setText(AppUtils.generateTestId())
        }
        // Each choice button starts labelled as "none", whatever values the stored user holds.
        mUserAreaButton!!.setText(R.string.textview_firstboot_signup_none)
        mUserGenderButton!!.setText(R.string.textview_firstboot_signup_none)
        mBirthdayButton!!.setText(R.string.textview_firstboot_signup_none)
        return view
    }

    /**
     * Only the area loader is cancelled here, so the requests of the registration chain are not
     * cancelled here.
     */
    override fun onDestroy() {
        areaCodeLoader.cancelAll()
        super.onDestroy()
    }

    /**
     * Unbinds the ButterKnife views, and then clears the view cache.
     */
    override fun onDestroyView() {
        unbinder!!.unbind()
        super.onDestroyView()
        clearViews()
    }

    /**
     * Shows the gender labels as a choice dialog, and the pick comes back through onChoiceSelected
     * with REQUEST_SELECT_GENDER.
     */
    @OnClick(R.id.userGenderButton)
    fun onGenderButtonClick() {
        val genderArray = UserDataStore.getGenderLabels(requireActivity())
        val args = BaseOnClickDialogFragment.makeArgs(genderArray)
        showDialogForResult(
            BaseOnClickDialogFragment::class.java,
            args,
            REQUEST_SELECT_GENDER,
            "tag"
        )
    }

    @OnCheckedChanged(R.id.notificationSwitch)
    fun onNotificationChanged(notifyCheckBox: Boolean) {
        notifyEnabled = notifyCheckBox
    }

    /**
     * After the default handling, it hands the result to the permission2 helper that takes the
     * request code and grant results.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String?>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResult(requestCode, grantResults)
    }

    fun clearViews() {
        viewCache12.clear()
    }
}
