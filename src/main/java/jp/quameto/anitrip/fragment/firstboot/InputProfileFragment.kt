/*
 * Collects a user's name, self-introduction, age range, gender, area and optional icon image
 * during first boot, then submits them and moves on to the interest screen. Four loader helpers
 * run a fixed chain. The next button sends the profile through profileLoader; on success
 * userLoader fetches the user, then titleLoader fetches the title survey, and that last step
 * stores the user globally and starts InputInterestActivity. Selection dialogs report back through
 * onChoiceSelected and write straight into the shared userProfile, which collectProfile reads at
 * submit time. The progress dialog opened on submit is dismissed at the end of the chain or on any
 * error in it.
 */
package jp.quameto.anitrip.fragment.firstboot

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.OnTextChanged
import butterknife.Unbinder

import com.android.volley.Request

import factory.LoaderFactory

import app.util.AppUtils
import app.util.BitmapUtils
import app.util.LanguageGroup
import app.util.Logger
import app.util.MediaStorage
import app.util.MessageDialogs
import app.util.UserDataStore

import app.model.Area
import app.model.Place
import app.model.UserProfile

import app.image.loadImageCrossFade

import app.dialog.BaseOnClickDialogFragment
import app.dialog2.ProgressDialogFragment
import app.permission2.onRequestPermissionsResult
import app.permission2.requestStoragePermission
import app.util3.ProfileInputValidator
import app.loader.ActivityLoaderHelper
import app.loader.LoaderHelper
import app.loader.NetworkLoader

import jp.quameto.anitrip.ButaimeguriApplication
import jp.quameto.anitrip.R
import jp.quameto.anitrip.activity.firstboot.InputInterestActivity
import jp.quameto.anitrip.fragment.BaseFragment

import org.json.JSONException
import org.json.JSONObject

import java.io.File

/**
 * プロフィール登録画面のフラグメント。
 * ユーザー名・自己紹介・年齢・性別・地域・アイコン画像を入力し、プロフィールを送信する。
 * アイコン画像の有無でAPIエンドポイント・送信方法を振り分ける。
 * 自己紹介は残り文字数を200から表示する。通信失敗時はプログレスダイアログを閉じる。
 */
class InputProfileFragment : BaseFragment(),
        BaseOnClickDialogFragment.ChoiceListener {

    /**
     * Bound by ButterKnife in onCreateView; the name text is read both by the input validator and
     * by collectProfile.
     */
    @BindView(R.id.userNameEditText)
    @JvmField
    var mUserNameEditText: EditText? = null

    /**
     * Its text length drives the remaining-character counter through afterProfileChanged, and its
     * text is sent as the profile field.
     */
    @BindView(R.id.userProfileEditText)
    @JvmField
    var mUserProfileEditText: EditText? = null

    /**
     * Shows 200 minus the self-introduction length and starts at "200" when the view is created.
     */
    @BindView(R.id.characterCountTextView)
    @JvmField
    var mCharacterCountTextView: TextView? = null

    /**
     * The age, gender and area buttons show the chosen item's label; onChoiceSelected updates a
     * label together with the matching userProfile field.
     */
    @BindView(R.id.userAgeButton)
    @JvmField
    var mUserAgeButton: Button? = null

    @BindView(R.id.userGenderButton)
    @JvmField
    var mUserGenderButton: Button? = null

    /**
     * Starts with the none label; tapping it loads the area list first if it has not arrived yet.
     */
    @BindView(R.id.userAreaButton)
    @JvmField
    var mUserAreaButton: Button? = null

    /**
     * Shows the existing user's image on creation and is replaced by the cropped, rotated bitmap
     * after a gallery pick.
     */
    @BindView(R.id.userIconImageView)
    @JvmField
    var mUserIconCircularImageView: ImageView? = null

    /**
     * Tapping this frame starts the storage permission request set up in onCreateView.
     */
    @BindView(R.id.userIconFrameLayout)
    @JvmField
    var mUserIconFrameLayout: FrameLayout? = null


    /**
     * Sends the profile; its listener userCallback starts the rest of the submit chain.
     */
    private val profileLoader: LoaderHelper =
            LoaderFactory.getFactory().defaultLoaderHelper


    /**
     * Fetches the saved user by id once the profile is sent; its results go to userInfoCallback.
     */
    private val userLoader: LoaderHelper =
            LoaderFactory.getFactory().defaultLoaderHelper

    /**
     * Loads area codes; it is the only loader given an ActivityLoaderHelper callback and the only
     * one cancelled in onDestroy.
     */
    private val areaLoader: LoaderHelper =
            LoaderFactory.getFactory().defaultLoaderHelper

    /**
     * Loads the title survey list that is passed on to InputInterestActivity; its results go to
     * titleCallback.
     */
    private val titleLoader: LoaderHelper =
            LoaderFactory.getFactory().defaultLoaderHelper

    /**
     * Shared working copy of the user. onCreateView fills it from the current user or creates it
     * empty. Dialog choices and the submit callbacks update it, and userInfoCallback replaces it
     * with the fetched user before it is stored globally. Every later use relies through !! on it
     * being non-null after onCreateView.
     */
    private var userProfile: UserProfile? = null

    /**
     * Path returned by savePng for the cropped icon; it stays null until a gallery pick succeeds,
     * and whether it is null decides if the submit sends JSON only or a file upload.
     */
    private var iconPath: String? = null


    /**
     * Null until the first successful area response; once set, index 0 is always the none entry,
     * so dialog indexes map straight onto this list.
     */
    private var areaCodes: ArrayList<Area>? = null

    // 通信中に表示するプログレスダイアログ
    private var progressDialog: ProgressDialogFragment? = null

    /**
     * Set by requestAreaCodes and cleared only on a successful area response, so a tap made before
     * the list arrived opens the picker as soon as it loads.
     */
    private var pendingAreaPick = false

    /**
     * Held so onDestroyView can release the bindings made in onCreateView.
     */
    private var unbinder: Unbinder? = null



    /**
     * Area list callback; errors are ignored and leave areaCodes as it was, so while it is still
     * null the next area tap asks again.
     */
    private val areaCodeCallback = object : LoaderHelper.LoaderCallback {
        override fun onSuccess(helper: NetworkLoader<*>, request: Request<JSONObject>?,
                               response: JSONObject) {
            // 地域一覧を取得し、ピッカー用のリストを作る。
            val array = response.getJSONArray("data")
            // If parseList gives null, the check below replaces it with an empty list so the none
            // entry can still be added.
            areaCodes = Area.parseList(array)

            if (this@InputProfileFragment.areaCodes == null) {
                this@InputProfileFragment.areaCodes = ArrayList()
            }

            // The none entry goes first; for example, a response with three areas gives four
            // picker items with the none label at index 0.
            val noneArea = Area()
            noneArea.setId(Area.DEFAULT_ID)
            noneArea.setArea(noneLabel)
            this@InputProfileFragment.areaCodes!!.add(0, noneArea)

            // ユーザーが地域を選択しようとしていた場合、ピッカーを表示
            if (pendingAreaPick) {
                // The picker opens only when the request came from an area tap; the load started
                // in onCreateView passes false.
                showAreaDialog()
            }
            pendingAreaPick = false
        }

        override fun onError(helper: NetworkLoader<*>, request: Request<JSONObject>?,
                               error: Exception) {
            // エラー
        }
    }


    /**
     * First callback of the submit chain, run after the profile send.
     */
    private val userCallback = object : LoaderHelper.LoaderCallback {
        override fun onSuccess(helper: NetworkLoader<*>, request: Request<JSONObject>?,
                               response: JSONObject) {
            // プロフィール保存後、ユーザーIDとトークンを反映し、ユーザー情報を取得する
            val data = response.optJSONObject("data")
            // When data is missing, id and token keep their earlier values, so an update goes on
            // with the existing id.
            if (data != null) {
                val profile = UserProfile()
                profile.readJson(data)
                userProfile!!.id = profile.id
                userProfile!!.userToken = profile.userToken
            }

            val id = userProfile!!.id
            // The id is sent as a query string; for example, id 12 gives "id=12".
            userLoader.get(USER_API, "id=" + id)
        }

        override fun onError(helper: NetworkLoader<*>,
                               request: Request<JSONObject>?, error: Exception) {
            // Dismissing on failure ends the chain and leaves this screen usable, so the next
            // button can be pressed again.
            if (progressDialog != null) {
                progressDialog!!.dismissAllowingStateLoss()
            }
        }
    }


    /**
     * Second step of the chain.
     */
    private val userInfoCallback = object : LoaderHelper.LoaderCallback {
        override fun onSuccess(helper: NetworkLoader<*>, request: Request<JSONObject>?,
                               response: JSONObject) {
            // ユーザー情報の最新版を取得してマージし、次のステップ（興味・聖地選択）へ。
            val array = response.getJSONArray("data")
            // Only the first element of the data array is read.
            val obj = array.getJSONObject(0)
            val profile = UserProfile()
            // Token and age range are then taken from the old userProfile over whatever the
            // fetched record holds, and the merged object becomes the new userProfile.
            profile.readJson(obj)

            // profileをマージ
            profile.userToken = userProfile!!.userToken
            profile.accountStatus = userProfile!!.accountStatus
            userProfile = profile

            // 作品一覧を取得
            val params = "lng_type=" + LanguageGroup.getLocaleGroup().toInt()
            // The language group is sent as an int, the same parameter the area request uses.
            titleLoader.get("titlesurvey", params)
        }

        override fun onError(helper: NetworkLoader<*>,
                               request: Request<JSONObject>?, error: Exception) {
            if (progressDialog != null) {
                progressDialog!!.dismissAllowingStateLoss()
            }
        }
    }


    /**
     * Last step of the chain.
     */
    private val titleCallback = object : LoaderHelper.LoaderCallback {
        override fun onSuccess(helper: NetworkLoader<*>, request: Request<JSONObject>?,
                               response: JSONObject) {
            // 作品一覧を取得し、インタレスト選択画面へ引き継ぐ
            val data = response.getJSONObject("data")
            val titleArray = data.getJSONArray("titles")
            // The parsed titles go to the next screen as the "title_list_array" extra.
            val titles = Place.parseList(titleArray)

            // ユーザー情報（プロフィール）をグローバルに保存してから次へ進む
            ButaimeguriApplication.setUser(userProfile)
            // On success the dialog is dismissed only here, after the user has been stored
            // globally.
            if (progressDialog != null) {
                progressDialog!!.dismissAllowingStateLoss()
            }
            // 次ステップ (興味・聖地選択)
            val intent = Intent()
            // Targets the activity by class name within this app's own package.
            intent.setClassName(activity!!.packageName,
                    InputInterestActivity::class.java.name)
            intent.putExtra("title_list_array", titles)
            startActivity(intent)

        }

        override fun onError(helper: NetworkLoader<*>,
                               request: Request<JSONObject>?, error: Exception) {
            if (progressDialog != null) {
                progressDialog!!.dismissAllowingStateLoss()
            }
        }
    }


    /*
     * 入力された情報からUser(profileオブジェクト)を作る
     */
    private fun collectProfile(): UserProfile {
        // Builds a fresh object rather than editing userProfile, so nothing here changes the
        // shared state; the id is never copied.
        val profile = UserProfile()

        // 名前
        profile.name = mUserNameEditText!!.text.toString()

        // 性別
        profile.gender = userProfile!!.gender

        // 年齢層
        profile.accountStatus = userProfile!!.accountStatus

        // 地域(area_code)が"なし（0）"以外の場合のみ追加する
        if (userProfile!!.areaCodeId != null) {
            val areaCodeId = userProfile!!.areaCodeId
            // An area id whose int value is 0 is left out and the field stays unset; any other
            // value, for example 5, is copied.
            if (areaCodeId == null || areaCodeId.toInt() != 0) {
                profile.areaCodeId = userProfile!!.areaCodeId
            }
        }

        // プロフィール
        profile.profile = mUserProfileEditText!!.text.toString()

        // 日付
        profile.updatedAt = userProfile!!.updatedAt

        // アイコン画像が選択されていない場合は画像URIを送らない
        if (iconPath == null) {
            // When an icon has been picked, these fields keep whatever a new UserProfile holds,
            // because the image is sent as a file instead.
            profile.imageUri = null
            profile.imageOriginalUri = null
            profile.imageSmallUri = null
        }

        return profile
    }

    /**
     * 「なし」などデフォルト選択肢を表すラベルを返す。
     *
     * @return デフォルトラベル文字列
     */
    private val noneLabel: String
        get() {
            // Read from resources on every access, so the fragment must be attached.
            return getString(R.string.textview_firstboot_signup_none)
        }

    /**
     * 地域一覧を取得する（必要なら地域ピッカーを開く）。
     *
     * @param openPickerAfter true の場合は取得完了後に地域ピッカーを表示する
     */
    private fun requestAreaCodes(openPickerAfter: Boolean) {
        // Stored before the request so the area callback can read it; a later call replaces it.
        pendingAreaPick = openPickerAfter
        val params = "lng_type=" + LanguageGroup.getLocaleGroup().toInt()
        areaLoader.get("areacode", params)
    }

    /**
     * 地域の選択ダイアログを表示する。
     */
    private fun showAreaDialog() {
        if (areaCodes == null) {
            return
        }
        // Labels are built in list order, so the index returned to onChoiceSelected points at the
        // same Area.
        val items = areaCodes!!.mapTo(ArrayList<String>()) { it.getArea() }
        val arguments = BaseOnClickDialogFragment.makeArgs(items)

        // The choice comes back through onChoiceSelected with this request code.
        showDialogForResult(BaseOnClickDialogFragment::class.java,
                arguments, COMMON_DIALOG_AREA_REQUEST_CODE,
                "tag")
    }

    /**
     * 端末からアイコン画像を選択する画面（Storageアクセス）を開く。
     */
    fun openImagePicker() {
        // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE returns a uri that openInputStream can read;
        // the result arrives in onActivityResult under PROFILE_GALLERY_READ_REQUEST.
        val openGalleryIntent = Intent()
        openGalleryIntent.type = "image/*"
        openGalleryIntent.action = Intent.ACTION_OPEN_DOCUMENT
        openGalleryIntent.addCategory(Intent.CATEGORY_OPENABLE)

        startActivityForResult(openGalleryIntent, PROFILE_GALLERY_READ_REQUEST)
    }

    /**
     * ストレージアクセスが拒否されている場合にアラートを表示する。
     */
    fun showStorageDisabledAlert() {
        MessageDialogs.showAlert(context!!,
                getString(R.string.dialog_message_alert_seichinow_camera_storage_disable))
    }

    /**
     * 自己紹介の入力テキスト変更時に呼ばれる。
     * 自己紹介の残り文字数を表示するためのコールバック。
     *
     * @param editable 新しい EditText 内容
     */
    @OnTextChanged(value = [R.id.userProfileEditText],
            callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    fun afterProfileChanged(editable: Editable) {
        // Counts down from 200 with no floor; for example, 35 characters show "165" and 210 show
        // "-10".
        mCharacterCountTextView!!.setText("" + (200 - editable.length))
    }

    /**
     * 選択ダイアログの項目が選ばれたときに呼ばれる。
     *
     * @param requestCode ダイアログリクエストコード
     * @param fragment    ダイアログフラグメント
     * @param which       選択された項目のインデックス
     */
    // RequestCode=37252 で地域選択ダイアログを呼び出したときに、選択された項目のイベントがくる
    // この場合、whichは地域の配列内インデックス
    override fun onChoiceSelected(requestCode: Int, fragment: BaseOnClickDialogFragment,
                             which: Int) {
        // Each known code returns early; an unknown code throws rather than being ignored.
        when (requestCode) {
            COMMON_DIALOG_AREA_REQUEST_CODE -> {
                // Index 0 is the none entry, so picking it stores Area.DEFAULT_ID as the area id.
                val area = areaCodes!![which]
                mUserAreaButton!!.text = area.getArea()
                userProfile!!.areaCodeId = area.id
                return
            }
            COMMON_DIALOG_AGE_REQUEST_CODE -> {
                // RequestCode=37253 で年齢選択ダイアログを呼び出したときに、選択された項目のイベントがくる
                // この場合、whichは年齢の配列内インデックス
                val items = UserDataStore.getAgeLabels(activity!!)
                // Labels and values are parallel arrays, so the same index gives the shown text
                // and the stored value.
                val value = UserDataStore.getAgeValues()[which]

                mUserAgeButton!!.text = items[which]
                userProfile!!.accountStatus = value
                return
            }
            COMMON_DIALOG_GENDER_REQUEST_CODE -> {
                // RequestCode=37254 で性別選択ダイアログを呼び出したときに、選択された項目のイベントがくる
                // この場合、whichは性別の配列内インデックス
                val items = UserDataStore.getGenderLabels(activity!!)
                val value = UserDataStore.getGenderValues()[which]

                mUserGenderButton!!.text = items[which]
                userProfile!!.gender = value
                return
            }
            else -> {
                throw UnsupportedOperationException("Unknown request code: $requestCode")
            }
        }
    }

    /**
     * ギャラリーからアイコン画像を選択・切り抜き・端末キャッシュに保存する。
     * BitmapUtils で正方形にトリミング、回転を補正。
     *
     * @param requestCode リクエストコード
     * @param resultCode  結果コード
     * @param data        選択された画像の URI を含む Intent
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // ギャラリーからアイコンとして表示する場合
        if (requestCode == PROFILE_GALLERY_READ_REQUEST && resultCode == Activity.RESULT_OK) {
            // Any failure in reading, decoding, cropping or saving is only printed, and iconPath
            // and the shown image keep their earlier values.
            try {
                // URIを取得
                val uri = data!!.data
                Logger.info(TAG, "select image: " + uri)

                // 実際に選択した画像を取得
                val contentResolver = activity!!.contentResolver
                // The stream is opened from the content resolver and closed once decoding has read
                // it.
                val `in` = contentResolver.openInputStream(uri!!)
                val selected = BitmapFactory.decodeStream(`in`)
                `in`!!.close()

                // 正方形に切り取り
                val cropped = BitmapUtils.cropToSquare(selected)
                // This may be null; rotateByExif then receives an empty path.
                val realPath = MediaStorage.getRealPathFromUri(activity!!, uri)

                // 画像の向きを補正するため、URIから画像パスを取得して校正
                val image = BitmapUtils.rotateByExif(cropped, realPath ?: "")

                // アプリのキャッシュに保存
                val iconFilePath = activity!!.cacheDir.absolutePath + File.separator + "icon.png"
                // Each pick writes the same icon.png in the app cache, and iconPath takes whatever
                // savePng returns.
                iconPath = BitmapUtils.savePng(iconFilePath, image)

                // ImageViewを更新して表示
                this.mUserIconCircularImageView!!.setImageBitmap(image)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * 地域ボタンが押されたときの処理。地域一覧が未取得なら取得、取得済みならダイアログ表示。
     */
    @OnClick(R.id.userAreaButton)
    fun onAreaButtonClick(view: View?) {
        // A tap before the first load finishes starts another request, and that request opens the
        // picker when it arrives.
        if (areaCodes == null) {
            requestAreaCodes(true)
            return
        }
        showAreaDialog()
    }

    /**
     * 年齢・性別ボタンが押されたときの処理。対応する選択ダイアログを表示。
     *
     * @param view クリックされたボタン
     */
    @OnClick(R.id.userAgeButton, R.id.userGenderButton)
    fun onProfileButtonClick(view: View) {
        // Every branch that does not throw sets both values, so the dialog below gets matching
        // labels and request code.
        val items: Array<String>
        val requestCode: Int

        when (view.id) {
            R.id.userAgeButton -> {
                items = UserDataStore.getAgeLabels(activity!!)
                requestCode = COMMON_DIALOG_AGE_REQUEST_CODE
            }
            R.id.userGenderButton -> {
                items = UserDataStore.getGenderLabels(activity!!)
                requestCode = COMMON_DIALOG_GENDER_REQUEST_CODE
            }
            else -> {
                throw UnsupportedOperationException("Unknown view " + view.javaClass.simpleName)
            }
        }

        val arguments = BaseOnClickDialogFragment.makeArgs(items)
        showDialogForResult(BaseOnClickDialogFragment::class.java, arguments,
                requestCode, "tag")
    }

    /**
     * ストレージ権限の許可・拒否結果を処理する。
     * ProfileStoragePermission ヘルパーにルーティングしてアイコン画像読み込みを許可/拒否する。
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        // Calls super first, then the two-argument permission helper with the request code and
        // results.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResult(requestCode, grantResults)
    }

    /**
     * 「次へ」ボタンがタップされたときの処理。
     * 入力値の検証後、画像有無でAPIエンドポイント・JSON/ファイルを振り分けてプロフィール送信。
     *
     * @param button 「次へ」ボタン
     */
    @OnClick(R.id.nextButton)
    fun onClick(button: Button) {
        // Guards against any other view reaching this handler.
        if (button.id != R.id.nextButton) {
            return
        }
        val name = mUserNameEditText!!.text.toString()
        val profile = mUserProfileEditText!!.text.toString()

        // 空欄チェックと入力文字数チェック
        if (!ProfileInputValidator.validateProfileInput(name, profile, this)) {
            // A failed check stops here, before any dialog is shown or anything is sent.
            return
        }

        // POSTかPUTかを判断する
        var userId: Int? = null
        // userId stays null for a user that has never been saved.
        if (userProfile != null) {
            userId = userProfile!!.id
        }

        var api = USER_API
        // New means there is no saved id yet; for example, a current user with id 12 makes this an
        // update.
        val isNew = userId == null


        // 新しくユーザーを作成または更新するデータを作成
        val profile1 = collectProfile()
        // collectProfile never copies the id, so only an update with an icon carries it in the
        // body; a JSON-only update carries it in the URL instead.
        if (!isNew && iconPath != null) {
            profile1.id = userId
        }

        try {
            // JSONに
            val node = profile1.toJson()

            // JSONObject.NULL keeps the key with a JSON null, whereas putting a Java null would
            // remove the key.
            if (profile1.accountStatus == null) {
                node.put("agerange", JSONObject.NULL)
            } else {
                // toJson leaves the age out, so it is sent here under the same key.
                node.put("agerange", profile1.accountStatus)
            }

            if (profile1.gender == null) {
                node.put("gender", JSONObject.NULL)
            }

            if (profile1.areaCodeId == null) {
                node.put("AreaCode_id", JSONObject.NULL)
            }

            // プロフィール（自己紹介）未入力の場合は送信時に nullable にする
            if (profile1.profile == null) {
                node.put("profile", JSONObject.NULL)
            }

            // プログレスダイアログを表示
            val args = ProgressDialogFragment.createArguments(getString(
                    R.string.textview_common_process_communication))

            // アイコン画像がない場合はJSONのみで送付
            if (iconPath == null) {
                // For example, id 12 gives "user/12"; a new user is sent to "user/".
                if (!isNew) {
                    api = "$USER_API$userId"
                }

                progressDialog = showDialog(ProgressDialogFragment::class.java, args, "")
                profileLoader.sendJson(api, node, isNew)

            } else {
                // プロフィールと画像で送付
                progressDialog = showDialog(ProgressDialogFragment::class.java, args, "")
                // The file upload always goes to USER_API with true, whether the user is new or
                // not.
                profileLoader.sendFile(USER_API, node, iconPath!!, true)
            }

            // キャンセル処理はさせない
            if (progressDialog != null) {
                // With cancel disabled, the dialog closes only through the chain's callbacks.
                progressDialog!!.setCancelable(false)
            }
        } catch (e: JSONException) {
            // A JSON error while building the body is only printed.
            e.printStackTrace()
        }

    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // Listeners are set before any request can start, because requestAreaCodes is called later
        // in this method.
        areaLoader.setListener(areaCodeCallback)
        areaLoader.setCallback(ActivityLoaderHelper(activity!!, TAG))
        profileLoader.setListener(userCallback)
        userLoader.setListener(userInfoCallback)
        titleLoader.setListener(titleCallback)

        val view = inflater.inflate(R.layout.fragment_firstboot_input_profile, container, false)
        // Binding has to happen before the !! view accesses that follow.
        unbinder = ButterKnife.bind(this, view)

        // userProfileを生成
        userProfile = ButaimeguriApplication.getCurrentUser()
        // With no current user, an empty profile without an id makes the next submit a create.
        if (userProfile == null) {
            userProfile = UserProfile()
        }

        // ラベルの設定 地域を取得
        requestAreaCodes(false)
        // アイコンをタップしたときのイベント登録 ここからストレージを触る
        mUserIconFrameLayout!!.setOnClickListener { v -> requestStoragePermission() }

        // 年齢・性別の初期表示ラベル
        val defaultAgeLabel = UserDataStore.getAgeLabels(activity!!)[0]
        val defaultGenderLabel = UserDataStore.getGenderLabels(activity!!)[0]

        // アイコン画像を表示
        val iconView = this.mUserIconCircularImageView
        if (iconView != null) {
            iconView.loadImageCrossFade(activity!!,
                    userProfile!!.imageUri, true)
        }
        // ボタンの表示文字更新
        mUserAgeButton!!.text = defaultAgeLabel
        mUserGenderButton!!.text = defaultGenderLabel
        mUserAreaButton!!.text = noneLabel
        // Matches the counter for an empty self-introduction.
        mCharacterCountTextView!!.setText("200")

        // デバッグ処理
        // デバッグ中は名前にテスト用の値を設定する
        if (ButaimeguriApplication.isDebugMode()) {
            // In debug mode the name field is prefilled with a generated test value.
            mUserNameEditText!!.setText(AppUtils.generateTestId())
        }
        return view
    }

    override fun onDestroy() {
        // Only the area loader is cancelled here.
        areaLoader.cancelAll()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // ButterKnife's unbind clears the bound view fields, so none of them may be used after
        // this.
        unbinder!!.unbind()
        super.onDestroyView()
    }

    companion object {

        /** このフラグメントを識別するタグ  */
        private val TAG = InputProfileFragment::class.java.simpleName

        /**
         * The request codes must stay distinct. onChoiceSelected and onActivityResult tell
         * results apart only by these values.
         */
        private val COMMON_DIALOG_AREA_REQUEST_CODE = 37252
        private val COMMON_DIALOG_AGE_REQUEST_CODE = 37253
        private val COMMON_DIALOG_GENDER_REQUEST_CODE = 37254
        private val PROFILE_GALLERY_READ_REQUEST = 37251
        /**
         * The trailing slash lets an id be appended directly, as in the JSON update URL.
         */
        private val USER_API = "user/"
    }
}
