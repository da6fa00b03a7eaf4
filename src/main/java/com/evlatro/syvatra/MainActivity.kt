/*
 * Hosts a navigation graph and a splash image, and connects login flows to the callbacks of the
 * embedded Lite engine. initContentView sets up the views, the NavController, auto-login,
 * third-party login and EventBus, and it starts the loading timer; onLiteReady reports that timer
 * and notifies AutoLoginManager. A login success, from hideSplashAndLogin or EventBus message
 * 2000, enters the Lite game with a map id and then navigates toward nav_lite; message 2001
 * returns to nav_login. navController is lateinit, so every navigation call must come after
 * initContentView.
 */
package com.evlatro.syvatra

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import account.AnalyticsHolder
import account.AutoLoginManager
import logintype.LoginTypes
import com.evlatro.api.AppPlayBaseActivity
import com.evlatro.common.base.ActivityManager
import com.evlatro.common.bean.MessageEvent
import com.evlatro.common.util.DLog
import com.evlatro.common.util.ResourceHelper
import com.evlatro.common.util.ScreenHelper
import com.evlatro.common.view.toast.ToastManager
import thirdlogin.ThirdLoginManager
import singular.SingularManager
import app.startup.AppBootstrap
import dialog.TipDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import analytics.Analytics
import databinding.ActivityMainBinding
import appsdk.AppSdkManager
import java.util.HashMap

class MainActivity : AppPlayBaseActivity() {
    private val TAG = tag
    /**
     * Assigned in initContentView; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var navController: NavController

    private var autoLoginManager: AutoLoginManager? = null

    /**
     * Set in initContentView and read in onLiteReady, which reports whole seconds by integer
     * division, so 2999 ms is sent as "2".
     */
    private var loadStartTime:Long = 0

    private var splashImage: ImageView? = null

    /**
     * Hides the splash and then runs the same success path as message 2000, logged with type
     * "auto".
     */
    fun hideSplashAndLogin() {
        splashImage?.visibility = View.GONE
        loginSuccess("auto")
    }

    private fun getMapId(): Long {
        // Falls back to a fixed id when the SDK returns null.
        return AppSdkManager.getInstance().getMapId() ?: 88490516894196L
    }

    /**
     * 登录成功逻辑
     */
    private fun loginSuccess(type: String) {
        DLog.i(TAG, "[MainActivity] >> loginSuccess # $type ✅... to nav_lite")
        AnalyticsHolder.getInstance().onLoginSuccess()
        // 启动运行
        val data: HashMap<String, Any> = HashMap()
        data["type"] = "onlineGame"
        val map: MutableMap<String, Any> = HashMap()
        map["mapId"] = getMapId()
        data["data"] = map
        enterLite(data)

        // Runs after enterLite; navigatePage reaches nav_lite only by popping back to an existing
        // entry.
        navigatePage(R.id.nav_lite)

        // 上报登录成功信息
        SingularManager.getInstance().reportEvent("login_success")
    }

    private fun handleLoginRetry(){
        navigatePage(R.id.nav_login)
    }


    /**
     * Three cases: if the destination is already current, nothing happens; otherwise the method
     * pops back to the destination's entry; if the destination is not on the back stack, it
     * navigates forward, except to nav_lite, which is only logged.
     */
    private fun navigatePage(destinationId: Int) {
        if (navController.currentDestination?.id == destinationId) {
            DLog.d(TAG, "[MainActivity] >> navigatePage # current is already destination")
            return
        }
        // popBackStack(id, false) keeps the destination itself and returns false when the
        // destination is not on the back stack.
        if (!navController.popBackStack(destinationId, false)) {
            if (destinationId != R.id.nav_lite) {
                navController.navigate(destinationId)
            }else {
                DLog.v(TAG, "[MainActivity] >> navigatePage # nav_lite")
            }
        }
    }

    override fun initContentView() {
        DLog.d(TAG, "[MainActivity] >> initContentView...")
        ScreenHelper.hideSystemBar(this)
        // 先加载 layout xml
        val layout = ActivityMainBinding.inflate(layoutInflater)
        // The splash starts visible and stays visible until hideSplashAndLogin hides it.
        layout.splashImage.also {
            splashImage = it
            it?.visibility = View.VISIBLE
        }

        val floatButton = layout.floatButton
        floatButton.enableMove(false)
        AppSdkManager.getInstance().attachFloatButton(this, floatButton)

        setContentView(layout.root)

        // This must follow setContentView because the NavHostFragment comes from the inflated
        // layout; the !! throws if container_view is missing.
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.container_view)!!
        navController = NavHostFragment.findNavController(navHostFragment)

        // Released in onDestroy.
        autoLoginManager = AutoLoginManager(this)
        val loginPlatforms = arrayListOf(
            LoginTypes.LoginPlatform.GOOGLE,
            LoginTypes.LoginPlatform.FACEBOOK
        )
        ThirdLoginManager.getInstance().init(this, loginPlatforms)

        // 注册 EventBus
        EventBus.getDefault().register(this)

        loadStartTime = System.currentTimeMillis()

        // The event id 10000 and the name "AppLoading" must match the endEvent call in
        // onLiteReady.
        Analytics.getInstance().startEvent(10000, "AppLoading")
    }

    /**
     * 三方登录回调，接收回调
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results are forwarded to the third-party login manager before the default handling runs.
        ThirdLoginManager.getInstance().onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * 全局处理回退，处理 登录 与 启动界面 的情况。
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val currentDestination = navController.currentDestination?.id
        // On the login or Lite screen, Back opens the home screen instead of popping or finishing,
        // so the activity stays alive.
        if (currentDestination == R.id.nav_login || currentDestination == R.id.nav_lite) {
            val home = Intent(Intent.ACTION_MAIN).apply {
                // NEW_TASK makes the launcher come up as its own task.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                addCategory(Intent.CATEGORY_HOME)
            }
            startActivity(home)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A non-null bundle means the activity is being recreated; the analytics state saved in
        // onSaveInstanceState is restored before super.onCreate runs.
        if (savedInstanceState != null) {
            DLog.w(TAG, "[MainActivity] >> onCreate() rebuild")
            AnalyticsHolder.getInstance().restore(savedInstanceState)
        }
        super.onCreate(savedInstanceState)
        AppBootstrap.instance.initAnalytics()
    }

    override fun onDestroy() {
        super.onDestroy()
        // These releases pair with the setup in initContentView, and the EventBus unregister pairs
        // with its registration there.
        autoLoginManager?.release()
        ThirdLoginManager.getInstance().release()
        AppSdkManager.getInstance().release()
        // 退出 EventBus
        EventBus.getDefault().unregister(this)
    }

    /**
     * 监听 EventBus 推送的消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBusMessage(event: MessageEvent) {
        // Any code other than 2000 or 2001 is ignored.
        when(event.message) {
            2000 -> {
                loginSuccess("message")
            }
            2001 -> {
                handleLoginRetry()
            }
        }
    }

    /**
     * SDK 回调 - 复制文本传递剪切板
     * @param content 待复制内容
     */
    override fun onLiteCopyContent(content: String) {
        // context => MainActivity
        if (ResourceHelper.setClipboardContent(content).isSuccess) {
            // 当前语言 + 已复制！
            ToastManager.instance.showToast(getString(R.string.copy_success), this)
        }else {
            // 当前语言 + 复制失败！
            ToastManager.instance.showToast(getString(R.string.copy_failed), this)
        }
    }

    /**
     * SDK 回调 - 进入失败，弹出提示框
     */
    override fun onLiteEnterFailed(uiTypeStyle: Int, msg: String, error: HashMap<String, Any>?) {
        val dialog: TipDialog = TipDialog(this)
            .setMessage(msg)
            .setTitle(null)
            .setOnDialogListener(LoginDialogListener(msg))
        dialog.show()
    }

    /**
     * SDK 回调 - 退出应用
     * @param msg 可选传递的消息
     */
    override fun onLiteExit(msg: String?) {
        // Passes a fixed reason string when the SDK gives no message.
        ActivityManager.instance.exitApp(msg ?: "onLiteExit")
    }

    /**
     * SDK 回调 - AppEngine 准备好
     */
    override fun onLiteReady() {
        // 上报启动耗时（秒）
        Analytics.getInstance().endEvent(
            10000,
            "AppLoading",
            ((System.currentTimeMillis() - loadStartTime) / 1000).toString()
        )
        // Runs after the loading time has been reported.
        autoLoginManager?.onLiteReady()
    }

    /**
     * SDK 回调 - 重启应用
     */
    override fun onLiteRestartApp() {
        ActivityManager.instance.restartApp()
    }

    /**
     * Lite 全局点击 Shop 按钮，出现
     */
    override fun onLiteShowShop(params: Any?) {
        // Because nav_shop is not nav_lite, it is pushed when it is not already on the back stack.
        navigatePage(R.id.nav_shop)
    }

    /**
     * 将自己添加进入管理器列表
     */
    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first one.
        ActivityManager.instance.putActivity(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back by restore in onCreate.
        AnalyticsHolder.getInstance().saveState(outState)
    }
}
