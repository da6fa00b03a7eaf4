package com.evlatro.syvatra.login.bean

/**
 * The player behind the account: who signed in and the role chosen on the role page. Saved
 * (encrypted) by AccountSpManager next to the account.
 */
data class UserAccountBean(
    val uin: String = "",
    val loginType: Int = 0,
    val name: String? = null,
    val roleId: Int = 0,
    val roleIndex: Int = -1,
    val roleName: String? = null
)
