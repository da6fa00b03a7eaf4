package com.evlatro.syvatra.login.bean

/** One role offered on the role page: its id and picture. */
data class RoleConfigBean(
    val ids: String = "",
    val url: String = ""
)
