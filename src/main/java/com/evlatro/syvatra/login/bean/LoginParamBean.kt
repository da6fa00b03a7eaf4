package com.evlatro.syvatra.login.bean

/**
 * Body of the account server's login: a provider's credential (Google: [idToken] and [clientId];
 * Facebook: [thirdId], [userId], [name], [token]) or a saved session ([accountId] and the
 * session [token]).
 */
data class LoginParamBean(
    val loginType: Int,
    val idToken: String? = null,
    val clientId: String? = null,
    val thirdId: String? = null,
    val userId: String? = null,
    val name: String? = null,
    val token: String? = null,
    val accountId: String? = null
)
