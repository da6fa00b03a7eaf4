package com.evlatro.syvatra.login.bean

/**
 * The account the server logged in: ids, the session token a later login can show again, whether
 * it already has a role, and its diamond balance. Saved (encrypted) by AccountSpManager.
 */
data class LoginResponseBean(
    val accountId: String = "",
    val uin: String = "",
    val token: String = "",
    val loginType: Int = 0,
    val name: String? = null,
    var hasRole: Boolean = false,
    var roleName: String? = null,
    val balance: Long = 0
)
