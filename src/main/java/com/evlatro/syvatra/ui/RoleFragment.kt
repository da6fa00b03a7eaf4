/*
 * Lets the user pick a role from a swipeable pager, enter a nickname, and create the role on the
 * server. loadData fetches role configs in a coroutine and fills the pager, or shows the error
 * view when the list is null or empty. The name is checked on every edit and again on submit,
 * where a sensitive-word check follows. Only then is createRole called; on success the role is
 * saved locally, a MessageEvent with code 2000 is posted and success is reported. Failure messages
 * are shown in tipText.
 */
package com.evlatro.syvatra.ui

import account.AccountManager
import analytics.Analytics
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.evlatro.common.base.BaseFragment
import com.evlatro.common.base.dialog.SquareLoadingDialog
import com.evlatro.common.base.mvp.IPresenter
import com.evlatro.common.bean.MessageEvent
import com.evlatro.common.image.ImageHelper
import com.evlatro.syvatra.R
import com.evlatro.syvatra.http.AccountServerHelper
import com.evlatro.syvatra.login.bean.RoleConfigBean
import com.evlatro.syvatra.ui.view.RandomNickNameView
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder
import databinding.RoleFragmentBinding
import org.greenrobot.eventbus.EventBus
import font.FontHelper
import kotlinx.coroutines.launch
import java.util.regex.Pattern
import org.json.JSONObject
import sensitive.SensitiveWordHelper

class RoleFragment : BaseFragment<RoleFragmentBinding, IPresenter>() {

    /**
     * Starts at 0 and is not changed in this class; it is sent with the create request and saved
     * on success.
     */
    private var roleId = 0
    /**
     * Stays null until loadData finishes; entries are indexed by pager position.
     */
    private var roleList : List<RoleConfigBean>? = null

    private val maxNameLength = 12
    /**
     * Matches any single character from the set, which includes ASCII punctuation, full-width
     * punctuation and a space, so find() rejects "ab c" because of its space.
     */
    private val illegalCharPattern = Pattern.compile("[`~!@#$^&*()=|{}':;',\\[\\].<>/?~！@#￥……&*（）——|{}【】‘；：”“'。，、？% ]")

    fun navigateBack(view: View) {
        findNavController().navigateUp()
    }

    private fun submitRole() {
        lifecycleScope.launch {
            val loadingDialog = SquareLoadingDialog(requireContext(), true)
            loadingDialog.show()

            val roleName = getBinding()!!.nicknameView.text
            val selectIndex = getBinding()!!.rolePager.currentItem
            // Taken from the config at the pager's current position, and used only in the
            // analytics reports below.
            val avatarId = roleList?.get(selectIndex)?.ids ?: ""

            val extData = try {
                JSONObject().put("nickname", roleName)
            } catch (e: Exception) {
                JSONObject()
            }

            // 事件上报
            Analytics.getInstance().reportClick(10001, "CreateRole", itemId = avatarId, value = roleId.toString(), extra = extData)

            // The click has already been reported, so attempts with invalid names are counted as
            // well.
            val isValid = validateName(roleName)
            if (!isValid) {
                loadingDialog.dismiss()
                return@launch
            }

            // This check runs only on submit, not on each edit.
            val containSensitive = SensitiveWordHelper.getInstance().containsSensitiveWord(roleName)
            if (containSensitive) {
                getBinding()!!.tipText.text = getString(R.string.illegal_name_sensitive)
                loadingDialog.dismiss()
                return@launch
            }
            // The pager index is sent as the selection, not the config's ids.
            val result = AccountServerHelper.createRole(roleId, selectIndex, roleName)

            // Dismissed before the branch, so the dialog closes on success and on failure.
            loadingDialog.dismiss()
            if (result.isSuccess) {
                AccountManager.getInstance().saveRole(roleId, selectIndex, roleName)
                EventBus.getDefault().post(MessageEvent(2000))

                // 事件上报
                Analytics.getInstance().reportSuccess(10001, "CreateRole", avatarId, roleId.toString(), extData)
            } else {
                getBinding()!!.tipText.text = result.msg
            }
        }
    }

    override fun getViewBinding(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): RoleFragmentBinding {
        return RoleFragmentBinding.inflate(inflater, parent, attachToParent)
    }

    /**
     * This screen has no presenter.
     */
    override fun createPresenter(): Nothing? {
        return null
    }

    fun onSubmitClick(view: View) {
        submitRole()
    }

    override fun initView(viewBinding: RoleFragmentBinding, savedInstanceState: Bundle?) {
        // 字体样式
        val typeface = FontHelper.getTypeface(requireContext())
        viewBinding.titleText.typeface = typeface
        viewBinding.subtitleText.typeface = typeface
        viewBinding.tipText.typeface = typeface
        viewBinding.labelText.typeface = typeface

        viewBinding.backButton.setOnClickListener(::navigateBack)
        // The indicator is bound to the pager and uses a translucent black for normal dots and
        // white for the selected dot.
        viewBinding.rolePager.setIndicatorView(viewBinding.indicatorView)
            .setIndicatorSliderColor(Color.parseColor("#72000000"), Color.parseColor("#FFFFFF"))
            .setAdapter(RoleItemAdapter()).setLifecycleRegistry(lifecycle)

        viewBinding.nicknameView.setOnEditListener(object : RandomNickNameView.OnEditListener{
            override fun onTextChanged(text: String) {
                // Gives live feedback in tipText; the returned Boolean is ignored here.
                validateName(text)
            }

            override fun onFocusChanged(isFocused: Boolean, wasFocused: Boolean) {

            }
        })

        // Uses the same leading asterisk as the messages from validateName.
        viewBinding.tipText.text = "*${getString(R.string.role_tip_default)}"
        viewBinding.submitButton.setOnClickListener(::onSubmitClick)
    }

    /**
     * Checks run in order, and the first failure sets tipText and returns false: empty, then
     * longer than 12, then illegal character. For example, a 13-character name with a comma
     * reports the length error.
     */
    private fun validateName(name: String): Boolean {
        fun showMessage(msg: String) {
            getBinding()!!.tipText.text = "*${msg}"
        }

        if(name.isEmpty()) {
            showMessage(getString(R.string.illegal_name_empty))
            return false
        } else if(name.length > maxNameLength) {
            showMessage(getString(R.string.illegal_name_count, maxNameLength))
            return false
        } else if(illegalCharPattern.matcher(name).find()) {
            showMessage(getString(R.string.illegal_name))
            return false
        } else {
            // A valid name clears any earlier tip.
            getBinding()!!.tipText.text = ""
            return true
        }
    }

    override fun loadData() {
        super.loadData()
        lifecycleScope.launch {
            roleList = AccountServerHelper.getRoleConfigs()

            roleList?.let {
                if (it.isNotEmpty()) {
                    showBaseContentView()
                    getBinding()!!.indicatorView.visibility = if (it.size > 0) View.VISIBLE else View.GONE
                    // Setting the off-screen limit to the list size keeps every role page built.
                    getBinding()!!.rolePager.setOffScreenPageLimit(it.size).create(roleList)
                } else {
                    showBaseErrorView(false)
                }
            } ?: run {
            // show error
                showBaseErrorView(false)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Analytics.getInstance().reportPage(10001)
    }
    private inner class RoleItemAdapter : BaseBannerAdapter<RoleConfigBean?>() {

        override fun bindData(holder: BaseViewHolder<RoleConfigBean?>, data: RoleConfigBean?, position: Int, pageSize: Int) {
            // Asserts non-null, so a null entry in roleList would throw here.
            bindItem(holder, data!!, position, pageSize)
        }

        override fun getLayoutId(viewType: Int): Int {
            return R.layout.role_item_view
        }

        private fun bindItem(holder: BaseViewHolder<RoleConfigBean?>, data: RoleConfigBean, position: Int, pageSize: Int) {
            // Loads the config's url into the page's image view.
            ImageHelper.loadImage(context, holder.findViewById<ImageView>(R.id.role_item_image), data.url)
        }
    }
}
