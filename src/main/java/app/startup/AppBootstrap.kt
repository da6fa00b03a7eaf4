/*
 * Sets up the app at process start and tracks the user session. init configures the environment
 * and the common SDK in every process, then, in the main process only, registers activity
 * lifecycle hooks, logging, the client SDK callbacks, analytics and the purchase manager. The
 * client SDK's pay requests go to PurchaseManager, whose report callback sends each result to the
 * account server and turns the reply into a PayResultBean. startSession should run once the uin is
 * known, and release runs before the app exits.
 */
package app.startup

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import account.AnalyticsHolder
import account.AppConfig
import singular.SingularManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evlatro.api.SdkConfig
import com.evlatro.api.client.OnClientMethodInterface
import com.evlatro.api.log.ILogImpl
import com.evlatro.common.CommonManager
import com.evlatro.common.ICommonInterface
import com.evlatro.common.base.ActivityManager
import com.evlatro.common.base.listener.IActivityInterface
import com.evlatro.common.bean.ResultBean
import com.evlatro.common.network.NetworkManager
import com.evlatro.common.util.DLog
import com.evlatro.common.util.ResourceHelper
import com.evlatro.syvatra.MainActivity
import com.evlatro.syvatra.http.AccountServerHelper
import locale.LocaleManager
import app.AppEnvironment
import analytics.Analytics
import pay.PayCallback
import pay.PurchaseManager
import pay.model.PayReportBean
import pay.model.PayResultBean

public class AppBootstrap private constructor() 
{
	/**
	 * The holder object is created on first access, so the JVM's class initialization builds the
	 * single AppBootstrap lazily, exactly once.
	 */
	private object InstanceHolder 
	{
		val instance: AppBootstrap = AppBootstrap()
	}

    public companion object InstanceAccessor
	{
        public val instance: AppBootstrap get() = InstanceHolder.instance
        // The instance property already compiles to a getInstance() getter on the JVM, so this
        // function is renamed to sharedInstance to avoid a signature clash for Java callers.
        @JvmName("sharedInstance") public fun getInstance(): AppBootstrap = instance

		// AppConfig is read at call time, so whatever uin it holds then, even an empty one, is
		// bound as-is.
		public fun reportInstall() 
		{
			PurchaseManager.instance.bindUin(AppConfig.instance.getUin())
		}

    }

	public fun init(application: Application) 
	{	
		// AppEnvironment is set up before anything below asks it for debug, test or context state.
		AppEnvironment.init(application)
		CommonManager.getInstance()
			.initApplication(application, AppEnvironment.isDebug())
			.enableWebViewDataDirectoryForProcess()
		//非主进程不初始化
		if (!ResourceHelper.isMainProcess()) 
		{return}
		
		initActivityLifecycle(application)

		// Lines tagged HttpHelper are pretty-printed but left out of written logs; the interface
		// turns on test toasts only in the test environment.
		CommonManager.getInstance().initLogcat(false, false).addLogPrettyTag("HttpHelper").addLogWriteIgnoreTag(
			"HttpHelper"
		).initCommonSDK(object : ICommonInterface 
			{
				override fun enableTestToast(): Boolean 
				{
					return AppEnvironment.isTestEnvironment()
				}

				override fun enableDefaultUncaughtException(): Boolean 
				{
					return true
				}
			}
		).enableHookReportSizeConfigurations()

		SdkConfig.getInstance().setSize(
			12, 
			120020100
		).setDebug(
			false
		).setLogger(
			createLogAdapter()
		).setClientMethodInterface(
			object : OnClientMethodInterface 
			{
				public override fun pay(activity: Activity, productId: String, payRegion: Int) 
				{
					// super.pay runs first so the interface's default handling still happens
					// before the purchase flow starts.
					super.pay(activity, productId, payRegion)
					PurchaseManager.instance.purchase(activity, productId, payRegion)
				}

				public override fun setFirebaseUserId(userId: String) 
				{
					super.setFirebaseUserId(userId)
					FirebaseCrashlytics.getInstance().setUserId(userId)
				}

				public override fun setFirebaseLog(log: String) 
				{
					super.setFirebaseLog(log)
					FirebaseCrashlytics.getInstance().log(log)
				}
            }
		)
		Analytics.getInstance().init()
		PurchaseManager.instance.configure(
			15113, 
			"bullet_frenzy_order.db", 
			"b24MimiBulletFrenzy30c"
		).init(application, 
			object : PayCallback 
			{
				public override suspend fun report(payReportBean: PayReportBean): PayResultBean 
				{
					// transaction_id is fixed at 3 and apiid matches the value given to setSize
					// above; product_id carries paymentData and trade_id carries paymentOrderId.
					val param: String = 
						"Uin=" + payReportBean.uin + 
						"&orderid=" + payReportBean.orderId + 
						"&transaction_id=3" + 
						"&product_id=" + payReportBean.paymentData + 
						"&trade_id=" + payReportBean.paymentOrderId + 
						"&apiid=120020100" + 
						"&client_version=" + payReportBean.clientVersion
					
					val result: ResultBean = AccountServerHelper.reportPayResult(param)
					
					// Success sends a buy event and returns code 0 with the order id as data; on
					// failure the server's code and message pass through unchanged.
					if (result.isSuccess) 
					{
						Analytics.getInstance().reportEvent(
							10011, 
							"buy", 
							payReportBean.paymentOrderId, 
							payReportBean.orderId.toString()
						)
						return PayResultBean(0, data = payReportBean.orderId)
					} 
					else 
					{
						return PayResultBean(result.code, result.msg)
					}
				}
			}
		)
	}

	public fun initAnalytics() 
	{ 
		SingularManager.instance.configure(
			"YOUR_APP_KEY", 
			"YOUR_APP_SECRET"
		)
		.initialize(AppEnvironment.getContext())
	}
		
	public fun startSession()
	{
		// User info comes from AppConfig and AnalyticsHolder each time this runs, so calling it
		// again after a login refreshes the SDK and purchase manager.
		SdkConfig.getInstance().setUserInfo(AppConfig.instance.getUin(), AnalyticsHolder.getInstance().getDeviceId(), AnalyticsHolder.getInstance().getChannel(), AnalyticsHolder.getInstance().getToken())
		val uin:String = AppConfig.instance.getUin()
		PurchaseManager.instance.setUin(uin)
		// The install report is delayed 5000 ms on the UI thread: a session started at t=0 binds
		// the uin at about t=5s.
		ResourceHelper.runOnUIThreadDelayed(
		{
			reportInstall()
		}, 
		5000)
	}

	/**
	 * Runs from onExitAppBefore, closing networking and then clearing purchase state.
	 */
	public fun release() 
	{
		NetworkManager.getInstance().onDestroy()
		PurchaseManager.instance.reset()
	}
	
	/**
	 * Each of the five levels goes to the DLog call of the same level, with the module as tag.
	 */
	public fun createLogAdapter(): ILogImpl 
	{
		return object : ILogImpl 
		{
			public override fun d(module: String, info: String) 
			{
				DLog.d(module, info)
			}

			public override fun e(module: String, info: String) 
			{
				DLog.e(module, info)
			}

			public override fun i(module: String, info: String) 
			{
				DLog.i(module, info)
			}

			public override fun v(module: String, info: String) 
			{
				DLog.v(module, info)
			}

			public override fun w(module: String, info: String) 
			{
				DLog.w(module, info)
			}
		}
	}

	public fun initActivityLifecycle(application: Application) 
	{ 	
		ActivityManager.instance.initActivityLifecycle(
			application, 
			object : IActivityInterface
			{
				public override fun registerMainActivity(): String 
				{
					return MainActivity::class.java.getSimpleName()
				}

				public override fun attachBaseContext(newBase: Context): Context 
				{
					return LocaleManager.getInstance().newLanguageContext(newBase)
				}

				public override fun onExitAppBefore() 
				{
					release()
				}

				// A non-null bundle means the activity is being rebuilt from saved state, so the
				// analytics holder is restored from it; fresh starts skip this.
				public override fun onCreate(module: String, bundle: Bundle?) 
				{	
					if(bundle != null) 
					{
						DLog.w(
							"ActivityManager", 
							"执行了 " + module + ".onCreate() rebuild()"
						)
						AnalyticsHolder.getInstance().restore(bundle)
					}
				}

				public override fun onUpdatePage() 
				{
					super.onUpdatePage()
					Analytics.getInstance().updatePage(-1)
				}

				public override fun onAppForeground() {}

				public override fun onAppBackground() {}

				// A null source context does nothing; a non-Activity context needs
				// FLAG_ACTIVITY_NEW_TASK, since Android requires a new task to start an activity
				// from outside an activity.
				public override fun action(from: Context?, target: Class<*>?) 
				{
					if(from != null) 
					{
						val intent: Intent = Intent(from, target)
						if (from !is Activity) 
						{
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						}

						from.startActivity(intent)				
					}
				}

				
			}
		)
	}


}
