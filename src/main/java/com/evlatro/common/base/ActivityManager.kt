/*
 * Tracks the app's activities through one shared instance: an ordered list that callers push to
 * and remove from, a separate list of activities that may be relaunched, the resumed activity, and
 * a started counter. initActivityLifecycle registers callbacks that keep curActivity and the
 * counter current, report foreground and background changes, and exit the app when an activity
 * with the registered main name is destroyed. checkActivityJump and checkActivityJumpPrevious
 * compare the top or second-from-top tracked activity with the relaunch list, and start that class
 * again in a new task. Events go to the companion-held IActivityInterface, and each one is skipped
 * while that interface is null. restartApp depends on CommonManager.initApplication having run.
 */
package com.evlatro.common.base

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Process
import androidx.appcompat.app.AppCompatActivity
import com.evlatro.common.CommonManager
import com.evlatro.common.base.listener.IActivityInterface
import com.evlatro.common.util.DLog
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.system.exitProcess

class ActivityManager private constructor() {

    /**
     * 后台标志Activity的Count
     */
    private var startedCount = 0

    /**
     * 当前的Activity
     */
    var curActivity: Activity? = null
        /**
         * Only the lifecycle callbacks change it, by setting it on resume and clearing it on
         * destroy.
         */
        private set

    /**
     * 当前栈在栈堆中的Activity
     */
    private val activities: CopyOnWriteArrayList<Activity> = CopyOnWriteArrayList()

    /**
     * 已经实例过的Activity
     */
    private val instanceActivities: CopyOnWriteArrayList<Activity> = CopyOnWriteArrayList()

    fun exitApp(tag: String = "主动") {
        DLog.w(TAG, "=================> \u300C$tag\u300D" + "exitApp")
        // The interface is told before the log is closed and the activities are finished; after
        // that, the process is killed.
        activityInterface?.onExitAppBefore()

        /***
         * 先销毁自己启动的activity
         */
        DLog.finish()
        for (activity in activities) {
            // finish() only requests finishing, so the list is cleared directly afterwards.
            activity.finish()
        }
        activities.clear()
        instanceActivities.clear()
        Process.killProcess(Process.myPid())
        exitProcess(0)
    }

    private fun getPreviousActivity(): Activity? {
        // Returns the entry below the top. For example, with 3 entries this is index 1; with 0 or
        // 1 entries it is null.
        return if ((activities.size < 2)) {
            null
        } else {
            activities[activities.size - 2]
        }
    }

    val lastActivity: Activity?
        get() {
            return if (activities.isEmpty()) null else activities[activities.size - 1]
        }

    /**
     * 检测跳转到
     *
     * @param targetActivity 用户存入的跳转页面
     */
    fun checkActivityJump(targetActivity: Activity) {
        // The top is read once, so the debug log and the check below see the same activity.
        val lastActivity = this.lastActivity
        if (CommonManager.DEBUG) {
            val builder = StringBuilder(
                "check >>>> " + targetActivity.javaClass.simpleName + "(" + targetActivity.taskId + ")"
            )
            builder.append(
                "，" + "last = " + lastActivity?.javaClass?.simpleName + "(" + lastActivity?.taskId + ")" +
                        ", 此时有[ "
            )
            for (activity in activities) {
                builder.append(activity.javaClass.simpleName + "(" + activity.taskId + "), ")
            }
            builder.append("instance'size = " + instanceActivities.size + "]")
            DLog.d(TAG, builder.toString())
        }
        // The check needs a top activity whose class differs from the target and a non-empty
        // relaunch list. Matching is by class name, so the removed entry may be a different object
        // than the top.
        if (lastActivity != null &&
            lastActivity.javaClass.name != (targetActivity.javaClass.name) &&
            instanceActivities.size > 0
        ) {
            for (instanceActivity in instanceActivities) {
                DLog.d(TAG, "instanceActivity：" + instanceActivity.javaClass.simpleName)
                if (instanceActivity.javaClass.name == lastActivity.javaClass.name) {
                    removeInstanceActivity(instanceActivity)
                    // Example: with activities [Home, Detail], target Login and Detail in the
                    // relaunch list, this starts a new Detail from Login with no transition, and
                    // the first match ends the loop.
                    val intent = Intent(targetActivity, lastActivity.javaClass)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    targetActivity.startActivity(intent)
                    targetActivity.overridePendingTransition(0, 0)
                    break
                }
            }
        }
    }

    /**
     * 检测跳转到 之前第二个页面
     *
     * @param targetActivity 当前页面
     */
    fun checkActivityJumpPrevious(targetActivity: Activity?): Boolean {
        if (targetActivity == null) {
            return false
        }

        val previousActivity = this.getPreviousActivity()
        if (CommonManager.DEBUG) {
            val builder = StringBuilder(
                "check [Previous] >>>> " + targetActivity.javaClass.simpleName + "(" + targetActivity.taskId + ")"
            )
            builder.append(
                "，" + "last = " + previousActivity?.javaClass?.simpleName + "(" + previousActivity?.taskId + ")" +
                        ", 此时有[ "
            )
            for (activity in activities) {
                builder.append(activity.javaClass.simpleName + "(" + activity.taskId + "), ")
            }
            builder.append("instance'size = " + instanceActivities.size + "]")
            DLog.d(TAG, builder.toString())
        }
        // Works like checkActivityJump but on the second-from-top entry, and returns true only
        // when a launch was started.
        if (previousActivity != null &&
            previousActivity.javaClass.name != targetActivity.javaClass.name &&
            instanceActivities.size > 0
        ) {
            for (instanceActivity in instanceActivities) {
                DLog.d(TAG, "instanceActivity [Previous]：" + instanceActivity.javaClass.simpleName)
                if (instanceActivity.javaClass.name == previousActivity.javaClass.name) {
                    removeInstanceActivity(instanceActivity)
                    val intent = Intent(targetActivity, previousActivity.javaClass)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    targetActivity.startActivity(intent)
                    targetActivity.overridePendingTransition(0, 0)
                    return true
                }
            }
        }
        return false
    }

    fun finishLoginAll() {
        DLog.d(TAG, "=================> " + "finishLoginALl")
        // Passes the live list; the interface decides which activities to finish.
        activityInterface?.finishLoginActivities(activities)
    }

    fun hasMainActivity(): Boolean {
        // Compares simple names; the result is false when the interface is null, returns null, or
        // no tracked activity matches.
        activityInterface?.registerMainActivity()?.let {
            for (activity in activities) {
                if ((it == activity.javaClass.simpleName)) {
                    return true
                }
            }
        }
        return false
    }

    fun initActivityLifecycle(application: Application, iActivityInterface: IActivityInterface) {
        // This replaces any interface given earlier through setInterface.
        activityInterface = iActivityInterface
        application.registerActivityLifecycleCallbacks(object :
            Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            }

            override fun onActivityStarted(activity: Activity) {
                if (++startedCount == 1) {
                    DLog.w(TAG, "=================> " + "App切到前台，执行onAppForeground")
                    activityInterface?.onAppForeground()
                }
            }

            override fun onActivityResumed(activity: Activity) {
                curActivity = activity
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
                if (--startedCount == 0) {
                    DLog.w(TAG, "=================> " + "App切到后台，执行onAppBackground")
                    activityInterface?.onAppBackground()
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityDestroyed(activity: Activity) {
                // Identity comparison, so curActivity is cleared only when that exact object is
                // destroyed.
                if (activity === curActivity) {
                    curActivity = null
                }
                activityInterface?.registerMainActivity()?.let {
                    // Destroying any activity whose simple name equals the main name runs exitApp,
                    // which ends the process.
                    if (it == activity.javaClass.simpleName) {
                        exitApp("被动")
                    }
                }
            }
        })
    }

    fun logoutBehind() {
        DLog.w(TAG, "=================> " + "Exit current account!")
        activityInterface?.onLogoutBehind()
    }

    fun onHomeCreated(activity: AppCompatActivity) {
        DLog.w(TAG, "=================> " + "onHomeCreated!")
        activityInterface?.onHomeCreated(activity)
    }

    fun putActivity(targetActivity: Activity) {
        //去重
        for (activity in activities) {
            if (targetActivity === activity) {
                activities.remove(activity)
                break
            }
        }
        activities.add(targetActivity)
        if (CommonManager.DEBUG) {
            val builder = StringBuilder(
                "put >> " + targetActivity.javaClass.simpleName + "(" + targetActivity.taskId + ")" +
                        ", 此时有[ "
            )
            for (activity in activities) {
                builder.append(activity.javaClass.simpleName + "(" + activity.taskId + "), ")
            }
            builder.append("]")
            DLog.i(TAG, builder.toString())
        }
    }

    fun putInstanceActivity(targetActivity: Activity) {
        var exists = false
        for (activity in instanceActivities) {
            if (targetActivity === activity) {
                exists = true
                break
            }
        }
        // An object already present is not added again, but the log line below is written either
        // way.
        if (!exists) {
            instanceActivities.add(targetActivity)
        }
        DLog.d(TAG, "putInstance >> " + targetActivity.javaClass.simpleName + "(" + targetActivity.taskId + ")")
    }

    fun removeActivity(targetActivity: Activity) {
        for (activity in activities) {
            // Removal is by identity only; an untracked object leaves the list unchanged.
            if (targetActivity === activity) {
                DLog.i(TAG, "remove >> " + targetActivity.javaClass.simpleName)
                activities.remove(targetActivity)
                break
            }
        }
    }

    fun removeInstanceActivity(targetActivity: Activity) {
        for (activity in instanceActivities) {
            if (targetActivity === activity) {
                instanceActivities.remove(targetActivity)
                break
            }
        }
    }

    fun restartApp(): Boolean {
        val launchIntent =
            CommonManager.applicationContext.packageManager.getLaunchIntentForPackage(CommonManager.packageName)
        if (launchIntent != null) {
            // The restart intent targets the launcher component and is started before exitApp
            // tears the process down. If the package has no launch intent, the method returns
            // false and does nothing.
            val intent = Intent.makeRestartActivityTask(launchIntent.getComponent())
            CommonManager.applicationContext.startActivity(intent)
            exitApp()
            return true
        }
        return false
    }

    private object ActivityInstanceHolder {
        val instance: ActivityManager = ActivityManager()
    }

    companion object {
        const val TAG: String = "ActivityManager"

        @JvmField
        val instance: ActivityManager = ActivityInstanceHolder.instance

        @JvmStatic
        fun getInstance(): ActivityManager = instance

        /**
         * Held in the companion, so it is shared through getInterface and setInterface as well as
         * initActivityLifecycle.
         */
        private var activityInterface: IActivityInterface? = null

        fun getInterface(): IActivityInterface? = activityInterface

        fun setInterface(iActivityInterface: IActivityInterface?) {
            activityInterface = iActivityInterface
        }
    }
}
