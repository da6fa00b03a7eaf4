/*
 * Builds the login page from FragmentLoginBinding, wires each sign-in button to one login run, and
 * sends the policy text to the web page route with an id and url argument. A login run disables
 * both buttons, hides the error and asks ThirdLoginManager to sign in. When the answer comes, the
 * buttons are enabled again. A success with an account is saved through AccountManager, and then
 * the page either posts MessageEvent 2000 or navigates to the role page. Any failure shows its
 * message and code in the error text.
 */
package com.evlatro.syvatra.ui

import account.AccountManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import com.evlatro.common.base.IBaseFragment
import com.evlatro.common.base.mvp.IPresenter
import com.evlatro.common.bean.MessageEvent
import com.evlatro.common.util.DLog
import com.evlatro.syvatra.R
import com.evlatro.syvatra.http.core.ApiCallback
import com.evlatro.syvatra.http.core.ApiError
import com.evlatro.syvatra.login.bean.LoginResponseBean
import databinding.FragmentLoginBinding
import logintype.LoginTypes
import org.greenrobot.eventbus.EventBus
import thirdlogin.ThirdLoginManager

/**
 * Login page: Google and Facebook sign-in and the policy link. A login saves the session; an
 * account without a role goes on to the role page, one with a role enters the game.
 */
class LoginFragment : IBaseFragment<FragmentLoginBinding, IPresenter>() {

    private val TAG = "LoginFragment"

    override fun getViewBinding(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        attachToParent: Boolean
    ): FragmentLoginBinding {
        return FragmentLoginBinding.inflate(inflater, parent, attachToParent)
    }

    override fun initView(viewBinding: FragmentLoginBinding, savedInstanceState: Bundle?) {
        viewBinding.googleButton.setOnClickListener { login(LoginTypes.LoginPlatform.GOOGLE) }
        viewBinding.facebookButton.setOnClickListener { login(LoginTypes.LoginPlatform.FACEBOOK) }
        viewBinding.policyText.setOnClickListener {
            val args = Bundle().apply {
                putString("id", getString(R.string.login_policy_title))
                putString("url", getString(R.string.login_policy_url))
            }
            findNavController().navigate(R.id.nav_web, args)
        }
        // The error text starts hidden, and only onFail shows it.
        viewBinding.errorText.visibility = View.GONE
    }

    private fun login(platform: LoginTypes.LoginPlatform) {
        showBusy(true)
        ThirdLoginManager.getInstance().login(requireActivity(), platform, object : ApiCallback<LoginResponseBean> {
            override fun onSuccess(data: LoginResponseBean?) {
                // A success without an account becomes a failure with code -1, so the page shows
                // the same error text as for any other failure.
                if (data == null) {
                    onFail(ApiError.Failure(IllegalStateException("no account"), -1, getString(R.string.login_failed_no_account)))
                    return
                }
                DLog.i(TAG, "login >> $platform ok # uin = ${data.uin}, hasRole = ${data.hasRole}")
                AccountManager.getInstance().onLoginSuccess(data)
                showBusy(false)
                if (data.hasRole) {
                    EventBus.getDefault().post(MessageEvent(2000))
                } else if (isAdded) {
                    findNavController().navigate(R.id.nav_role)
                }
            }

            override fun onFail(error: ApiError) {
                DLog.w(TAG, "login >> $platform failed # $error")
                showBusy(false)
                // The safe calls skip the update when getBinding gives null.
                getBinding()?.errorText?.apply {
                    text = getString(R.string.login_failed, error.msg, error.code)
                    visibility = View.VISIBLE
                }
            }
        })
    }

    private fun showBusy(busy: Boolean) {
        getBinding()?.apply {
            googleButton.isEnabled = !busy
            facebookButton.isEnabled = !busy
            // Only the start of a run clears the error; the end of a run leaves a shown error in
            // place.
            if (busy) errorText.visibility = View.GONE
        }
    }

    override fun createPresenter(): Nothing? = null
}
