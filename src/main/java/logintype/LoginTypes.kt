package logintype

/**
 * The third-party sign-ins the app offers: [LoginPlatform] picks a provider's implementation,
 * the constants are the login type the account server is sent.
 */
object LoginTypes {
    const val GOOGLE = 1
    const val FACEBOOK = 2

    enum class LoginPlatform {
        GOOGLE,
        FACEBOOK
    }
}
