/*
 * Runs the signed-in user's account settings screen: profile editing, linking SNS logins, showing
 * the login ID and code after decryption, restoring data and resetting the app. Three loaders send
 * their responses to separate callbacks. userLoader fills userInfo and the views, snsLoader
 * fetches user info again after an SNS report, and authLoader reports to the fragment's own
 * onSuccess and onError. The profile is fetched on every onResume, and the SNS choice list opens
 * only after userInfo is set. Choice dialogs, SNS auth activities and other dialog results come
 * back through onChoiceSelected, onActivityResult and onDialogResult, each branching on a request
 * code.
 */
package jp.quameto.anitrip.fragment.userpage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder

import com.android.volley.Request

import app.alert.AlertDialog2

import app.coin.CoinExpiryChecker
import app.coin.CoinRepository
import app.coin.IabTransactionDataStore
import app.coin.ShopRepository

import app.dialog.ActivityResultReceiver
import app.dialog.AuthCodeDialogFragment
import app.dialog.BaseOnClickDialogFragment

import app.download.RealmDownloadStore

import factory.LoaderFactory

import app.image.loadUserIcon

import app.loader.ActivityLoaderHelper
import app.loader.LoaderHelper
import app.loader.NetworkLoader

import app.model.MeguriAccount
import app.model.UserProfile

import app.ui.fragment.isRestricted

import app.user.AnalyticsEvents

import app.util.CipherUtils
import app.util.Logger
import app.util.ToastUtils

import app.util3.ItemRegistryHelper
import app.util3.SnsAuthHelper

import java.lang.ref.WeakReference
import java.nio.charset.Charset
import java.util.Date

import jp.quameto.anitrip.AppConstants
import jp.quameto.anitrip.ButaimeguriApplication
import jp.quameto.anitrip.R
import jp.quameto.anitrip.activity.StartupActivity
import jp.quameto.anitrip.activity.userpage.AccountSettingTopActivity
import jp.quameto.anitrip.activity.userpage.ProfileSettingActivity
import jp.quameto.anitrip.backend.DatabaseException
import jp.quameto.anitrip.fragment.BaseFragment

import org.json.JSONObject

class AccountSettingTopFragment : BaseFragment(),
  LoaderHelper.LoaderCallback,
  BaseOnClickDialogFragment.ChoiceListener,
  ActivityResultReceiver {

  @JvmField
  @BindView(R.id.accountSettingUserIconImageView)
  var mUserIconImageView: ImageView? = null

  @JvmField
  @BindView(R.id.userNameTextView)
  var mUserNameTextView: TextView? = null

  @JvmField
  @BindView(R.id.userIdTextView)
  var mUserIdTextView: TextView? = null

  /**
   * Only this loader reports to the fragment's own onSuccess and onError, through the weak
   * listener set in onCreateView.
   */
  private val authLoader: LoaderHelper = LoaderFactory.getFactory().defaultLoaderHelper
  private val userLoader: LoaderHelper = LoaderFactory.getFactory().defaultLoaderHelper
  private val snsLoader: LoaderHelper = LoaderFactory.getFactory().defaultLoaderHelper

  private var unbinder: Unbinder? = null

  /**
   * Holds the last profile userLoader returned, or null if none has arrived yet. showLoginSelector
   * and the report choices in onChoiceSelected depend on it being set.
   */
  private var userInfo: UserProfile? = null

  private val userInfoListener = object : LoaderHelper.LoaderCallback {
    override fun onSuccess(helper: NetworkLoader<*>, request: Request<JSONObject>?, response: JSONObject) {
      // Only the first element of the "data" array is read. An empty array throws here instead of
      // falling through to onError.
      val json = response.getJSONArray("data").getJSONObject(0)
      val profile = UserProfile().apply { readJson(json) }
      userInfo = profile
      showUserInfo(profile)
    }

    override fun onError(
      helper: NetworkLoader<*>,
      request: Request<JSONObject>?,
      error: Exception
    ) {
      // エラーは無視
    }
  }

  /**
   * Used by snsLoader, so any successful SNS report reloads the profile shown on screen.
   */
  private val refreshListener = object : LoaderHelper.LoaderCallback {
    override fun onSuccess(helper: NetworkLoader<*>, request: Request<JSONObject>?, response: JSONObject) {
      //再読み込み
      requestUserInfo()
    }

    override fun onError(
      helper: NetworkLoader<*>,
      request: Request<JSONObject>?,
      error: Exception
    ) {
      // エラーは無視
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    super.onCreateView(inflater, container, savedInstanceState)
    val view = inflater.inflate(R.layout.fragment_account_setting_top, container, false)
    // The Unbinder is kept so onDestroyView can release the bound views. The loaders are wired
    // here, before any click or onResume can start a request.
    unbinder = ButterKnife.bind(this, view)
    authLoader.setWeakListener(WeakReference(this))
    authLoader.setCallback(ActivityLoaderHelper(requireActivity(), "AccountSettingTopFragment"))
    userLoader.setListener(userInfoListener)
    userLoader.setCallback(ActivityLoaderHelper(requireActivity(), "AccountSettingTopFragment"))
    snsLoader.setListener(refreshListener)
    snsLoader.setCallback(ActivityLoaderHelper(requireActivity(), "AccountSettingTopFragment"))
    return view
  }

  /**
   * Cancelling every loader stops callbacks from reaching a fragment that has been destroyed.
   */
  override fun onDestroy() {
    authLoader.cancelAll()
    userLoader.cancelAll()
    snsLoader.cancelAll()
    super.onDestroy()
  }

  override fun onDestroyView() {
    // The !! assumes onCreateView ran and set unbinder.
    unbinder!!.unbind()
    super.onDestroyView()
  }

  override fun onResume() {
    super.onResume()
    // Fetching again on every resume refreshes the name and icon after returning from
    // ProfileSettingActivity or an SNS flow.
    requestUserInfo()
  }

  /**
   * ユーザー情報取得リクエスト
   */
  private fun requestUserInfo() {
    // The query uses the current user's id, for example "id=123".
    val param = "id=${ButaimeguriApplication.getCurrentUser().id}"
    userLoader.get("user", param)
  }

  /**
   * ユーザー情報を表示する
   */
  private fun showUserInfo(user: UserProfile) {
    // A response that arrives after the fragment has detached is dropped here without touching the
    // views.
    val activity = activity ?: return
    mUserIconImageView?.let {
      it.loadUserIcon(activity, user.imageUri, false)
    }
    mUserNameTextView?.text = user.name
    // The ID text comes from the current user, not from the fetched profile.
    mUserIdTextView?.text = "${ButaimeguriApplication.getCurrentUser().id}"
  }


  @OnClick(R.id.changeProfileButton)
  fun onChangeProfileClick() {
    val intent = Intent()
    intent.setClassName(requireActivity().packageName, ProfileSettingActivity::class.java.name)
    startActivity(intent)
  }

  @OnClick(R.id.snsLoginButton)
  fun onSnsLoginClick() {
    // SNSログイン設定の選択肢を出す（プロフィール読み込み後）
    showLoginSelector(userInfo)
  }

  @OnClick(R.id.authIdAndCodeButton)
  fun onAuthIdAndCodeClick() {
    // ユーザ認証情報取得による表示
    val param = "encrypt=1"
    // With "encrypt=1", the response handled in onSuccess carries an encrypted password together
    // with its IV.
    authLoader.get("userauthentication", param)
  }

  @OnClick(R.id.restoreArButton)
  fun onArRestoreClick() {
    AlertDialog2.AlertDialogBuilder(requireActivity())
      .setTitle(R.string.button_accountsetting_restore)
      .setMessage(R.string.dialog_accountsetting_message_restore)
      .setPositiveButton(android.R.string.yes) { _, _ ->
        closeDatabase()
        // The activity must be an AccountSettingTopActivity. A mismatch is rethrown with a
        // message, and a detached fragment fails on the !! instead.
        try {
          val activity = activity as AccountSettingTopActivity?
          activity!!.restoreData()    //復旧処理
        } catch (e: ClassCastException) {
          throw ClassCastException("ActivityがAccountSettingTopActivityではありません。")
        }
      }
      .setNegativeButton(android.R.string.cancel) { _, _ ->
        //何もしない。ダイアログを閉じるだけ。
      }
      .show()
  }

  @OnClick(R.id.transferButton)
  fun onAppResetClick() {
    AlertDialog2.AlertDialogBuilder(requireActivity())
      .setTitle(R.string.button_accountsetting_reset)
      .setMessage(R.string.dialog_accountsetting_message_reset)
      .setPositiveButton(android.R.string.yes) { _, _ ->
        closeDatabase()
        // This reset clears the downloaded items, coins, shop and purchase state, logs out and
        // clears the analytics user id. Only after all of that does it restart at StartupActivity.
        CoinRepository.loadCoinPackages()
        ShopRepository.reset()
        IabTransactionDataStore(requireContext()).clearAll()
        CoinExpiryChecker(requireContext(), Date()).clearExpirationDate()
        ButaimeguriApplication.logout()
        AnalyticsEvents.setUserId(null)

        val intent = Intent().apply {
          setClassName(requireActivity().packageName, StartupActivity::class.java.name)
          // CLEAR_TASK with NEW_TASK clears the current task and starts StartupActivity as its new
          // root.
          flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        startActivity(intent)
      }
      .setNegativeButton(android.R.string.cancel) { _, _ ->
        //何もしない。ダイアログを閉じるだけ。
      }
      .show()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    Logger.info("AccountSettingTopFragment", "onActivityResult")
    // A null result or any result other than RESULT_OK ends here without handling.
    if (data == null) return
    Logger.info("AccountSettingTopFragment", "RequestCode : $requestCode")
    if (resultCode != Activity.RESULT_OK) {
      return
    }

    // アプリ側起動でのSNS認証
    val result = data.getStringExtra("RESULT_URL")
    // The result code, user id and token are all parsed from the same RESULT_URL string. The token
    // is masked in the log below.
    val resultCode2 = SnsAuthHelper.parseResultParam(result)
    val userId = SnsAuthHelper.parseUserIdParam(result)
    val userToken = SnsAuthHelper.parseUserToken(result)
    Logger.info(
      "AccountSettingTopFragment",
      "ResultCode:$resultCode2 UserId:$userId UserToken:${if (userToken == null) "null" else "***"}"
    )

    // Only the low 16 bits of the request code are compared. For example, 0x10000 + 5007 still
    // takes the 5007 branch, while the full requestCode is passed on to SnsAuthHelper.
    when (requestCode and 0xffff) {
      12578 -> SnsAuthHelper.showSignInSnsSetup(requestCode, userInfo, this)
      // In this branch the parsed result decides the outcome: success continues to sign-up setup,
      // and anything else shows an error dialog.
      5007 -> {
        val msg = getErrorMessage(resultCode2)
        if (msg == null) {
          // 認証成功
          SnsAuthHelper.showSignUpSnsSetup(requestCode, userInfo, this)
        } else {
          // エラーメッセージ
          val title = getString(R.string.dialog_signup_accountsettings_error_common_title)
          AlertDialog2.AlertDialogBuilder(requireActivity())
            .setTitle(title)
            .setMessage(msg)
            .setPositiveButton(android.R.string.ok) { _, _ ->
            }
            .create()
            .show()
        }
      }
      else -> {
      }
    }
  }

  /**
   * 成否に応じたエラーメッセージを提供
   * @return エラーメッセージ。成功の場合はnull
   */
  private fun getErrorMessage(result: Int?): String? {
    // Worked cases: null gives the common message, 1 gives null (success), -41 gives the
    // already-used message, and -3 gives the error-code message followed by "-3".
    if (result == null) return getString(R.string.dialog_signup_accountsettings_error_common_message)
    return when (result) {
      1 -> {
        // This return exits getErrorMessage directly with null.
        return null
      }
      -41 -> getString(R.string.alert_error_api_response_already_account_used)
      else -> {
        getString(R.string.dialog_signup_accountsettings_error_errorcode_message) + result
      }
    }
  }


  private fun closeDatabase() {
    try {
      val backupDb = RealmDownloadStore(requireActivity(), ButaimeguriApplication.getRealm())
      // use closes the store even if clearAll throws. A DatabaseException is only logged, so
      // restore and reset still go ahead.
      backupDb.use {
        ItemRegistryHelper.clearAll(backupDb)
      }
    } catch (e: DatabaseException) {
      Logger.error("AccountSettingTopFragment", e.message, e.cause)
    }
  }

  override fun onSuccess(
    helper: NetworkLoader<*>,
    request: Request<JSONObject>?,
    response: JSONObject
  ) {
    // Reached only for authLoader responses, because it is the only loader whose listener is this
    // fragment.
    val account = MeguriAccount().apply { parseJson(response.getJSONObject("data")) }
    //出来ていない場合の判定
    if (account.meguriId == null || account.meguriPw == null || account.iv == null) {
      if (activity != null) ToastUtils.showShortToast(
        requireActivity(),
        requireActivity().getString(R.string.toast_network_invalid_message)
      )
      return
    }
    //復号化する
    val decryptedData = CipherUtils.decryptBase64(
      (account.meguriPw).toByteArray(Charset.forName("UTF-8")),
      Base64.decode((account.iv).toByteArray(Charset.forName("UTF-8")), Base64.NO_WRAP),
      false
    )
    if (decryptedData == null) {
      if (activity != null) ToastUtils.showShortToast(
        requireActivity(),
        requireActivity().getString(R.string.toast_decrypt_failed_message)
      )
      return
    }
    // The ID and the decrypted password, read as UTF-8, go to AuthCodeDialogFragment for display.
    showDialog(
      AuthCodeDialogFragment::class.java,
      AuthCodeDialogFragment.createArguments(
        (account.meguriId),
        String(decryptedData, Charset.forName("UTF-8"))
      ),
      AuthCodeDialogFragment::class.java.name
    )
  }

  override fun onError(
    helper: NetworkLoader<*>,
    request: Request<JSONObject>?,
    error: Exception
  ) {
    // エラーは無視
  }

  override fun onDialogResult(
    requestCode: Int,
    resultCode: Int,
    data: Intent?
  ) {
    Logger.verbose("AccountSettingTopFragment", "onDialogResult")
    Logger.verbose("AccountSettingTopFragment", "RequestCode : $requestCode")
    // Any result other than RESULT_OK stops here, and no request is made.
    when (resultCode) {
      Activity.RESULT_OK -> {
      }
      else -> return
    }

    // A new loader is built for each dialog result. On success it reloads the profile, and errors
    // are ignored.
    val loader: LoaderHelper = LoaderFactory.getFactory().defaultLoaderHelper
    loader.setListener(object : LoaderHelper.LoaderCallback {
      override fun onSuccess(helper: NetworkLoader<*>, request: Request<JSONObject>?, response: JSONObject) {
        requestUserInfo()
      }

      override fun onError(helper: NetworkLoader<*>, request: Request<JSONObject>?, error: Exception) {
        // エラーは無視
      }
    })
    loader.setCallback(ActivityLoaderHelper(requireActivity(), "AccountSettingTopFragment"))

    // As in onActivityResult, only the low 16 bits choose the branch: 1 copies the service account
    // to login, and 18 copies the login to the service.
    when(requestCode and 0xffff){
      1 -> SnsAuthHelper.copyServiceToLogin(requestCode, loader)
      18 -> SnsAuthHelper.copyLoginToService(requestCode, loader)
      else -> {
      }
    }
  }

  override fun onChoiceSelected(requestCode: Int, dialog: BaseOnClickDialogFragment, which: Int) {
    // Every choice dialog opened here is expected to carry extras. SNS_TYPE may be absent, in
    // which case snsType is null.
    val extras = dialog.extra!!
    val snsType = extras.getSerializable("SNS_TYPE") as AppConstants.SnsService?
    when (requestCode) {
      // This choice starts an SNS sign-up with Twitter as the fixed service, whatever SNS_TYPE
      // holds.
      37906 ->
        // SNS新規登録(選択)
        when (which) {
          0 ->
            // アプリ側起動でのSNS認証
            SnsAuthHelper.startSnsAuth(this, AppConstants.SnsService.Twitter, AppConstants.AuthAction.SignUp)
          else -> {
          }
        }
      37921 ->
        // SNSレポート(選択)
        when (which) {
          // Reporting needs both the id and updatedAt of the loaded profile. The !! calls fail if
          // either is missing.
          0 ->
            SnsAuthHelper.reportServiceAccount(
              snsType,
              userInfo!!.id!!,
              userInfo!!.updatedAt!!,
              snsLoader
            )
          1 ->
            // アプリ側起動でのSNS認証
            SnsAuthHelper.startSnsAuth(this, snsType, AppConstants.AuthAction.Cooperate)
          else -> {
          }
        }
      37922 ->
        // SNS登録(選択)
        when (which) {
          0 ->
            // アプリ側起動でのSNS認証
            SnsAuthHelper.startSnsAuth(this, snsType, AppConstants.AuthAction.Cooperate)
          else -> {
          }
        }
      37905 ->{
        // The USER extra is the profile that showLoginSelector put into the dialog arguments.
        val user = extras.getSerializable("USER") as UserProfile?
        when (which) {
          0 ->
            SnsAuthHelper.reportLoginAccount(
                userInfo!!.id!!,userInfo!!.updatedAt!!,snsLoader)
          // This choice opens the selector again with a profile copy that holds only id and
          // updatedAt. Because isRestricted is then checked on that copy, its result can differ
          // from the loaded profile's.
          1 ->
            showLoginSelector(UserProfile().apply {
              id = user!!.id
              updatedAt = user.updatedAt
            })
          else -> {
          }
        }
      }
    }
  }

  private fun showLoginSelector(user: UserProfile?) {
    if(user == null) return

    val texts: Array<String>
    val requestCode: Int
    // A profile that is not restricted gets the new-login list with code 37906. Otherwise it gets
    // the change-login list with code 37905, which onChoiceSelected handles.
    when (user.isRestricted()) {
      false -> {
        texts = resources.getStringArray(R.array.account_setting_new_login)
        requestCode = 37906
      }
      else -> {
        texts =
          resources.getStringArray(R.array.account_setting_change_login)
        requestCode = 37905}
    }
    // The profile is passed in the dialog extras so onChoiceSelected can read it back as "USER".
    val extras2 = Bundle().apply { putSerializable("USER", user) }
    val d = BaseOnClickDialogFragment.makeArgs(texts, extras2)
    showDialogForResult(
      BaseOnClickDialogFragment::class.java,
      d,
      requestCode,
      ""
    )
  }

  companion object
}
