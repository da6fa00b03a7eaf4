package com.evlatro.syvatra.http

import account.AppConfig
import com.evlatro.common.bean.ResultBean
import com.evlatro.common.util.DLog
import com.evlatro.syvatra.http.core.ApiResult
import com.evlatro.syvatra.login.bean.LoginParamBean
import com.evlatro.syvatra.login.bean.LoginResponseBean
import com.evlatro.syvatra.login.bean.RoleConfigBean
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import settings.GameSettings
import java.util.concurrent.TimeUnit

/**
 * Calls to the account server at [GameSettings.getServerUrl]. Every call runs on
 * [Dispatchers.IO]; every answer has the shape {"code":int,"msg":str,"data":...} with code 0 for
 * success. A failed call gives the server's code and message, or the transport's: the HTTP status,
 * or [CODE_NETWORK] / [CODE_PARSE] with the exception's message.
 */
object AccountServerHelper {
    private const val TAG = "AccountServerHelper"

    const val CODE_NETWORK = -1
    const val CODE_PARSE = -2

    private val JSON = "application/json; charset=utf-8".toMediaType()

    private val gson = Gson()

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()
    }

    /** Logs in with a provider's credential or a saved session. */
    suspend fun login(param: LoginParamBean): ApiResult<LoginResponseBean> {
        val answer = post("/account/login", gson.toJson(param))
        return ApiResult(answer.code, answer.msg, answer.dataAs<LoginResponseBean>(LoginResponseBean::class.java))
    }

    /** The roles the role page offers, or null when the call failed. */
    suspend fun getRoleConfigs(): List<RoleConfigBean>? {
        val answer = get("/account/role/configs", emptyMap())
        return answer.dataAs<List<RoleConfigBean>>(object : TypeToken<List<RoleConfigBean>>() {}.type)
    }

    /** Creates the role of the logged-in account; a name already held is refused by the server. */
    suspend fun createRole(roleId: Int, index: Int, name: String): ResultBean {
        val body = JSONObject()
            .put("accountId", AppConfig.getInstance().getAccountId())
            .put("token", AppConfig.getInstance().getToken())
            .put("roleId", roleId)
            .put("index", index)
            .put("name", name)
        return post("/account/role/create", body.toString()).toResultBean()
    }

    /** The account's diamond balance, or null when the call failed. */
    suspend fun getBalance(accountId: String): Long? {
        val answer = get("/account/balance", mapOf("accountId" to accountId))
        return answer.dataObject()?.get("balance")?.takeIf { !it.isJsonNull }?.asLong
    }

    /** A new order id for the account, or null when the call failed. */
    suspend fun createOrder(accountId: String): Int? {
        val answer = post("/pay/order", JSONObject().put("accountId", accountId).toString())
        return answer.dataObject()?.get("orderId")?.takeIf { !it.isJsonNull }?.asInt
    }

    /** Reports a payment; [param] is the query string (without "?"). */
    suspend fun reportPayResult(param: String): ResultBean {
        // The query string comes unencoded (the store's purchase data is JSON): encode each value.
        val query = param.split("&").associate { it.substringBefore("=") to it.substringAfter("=", "") }
        return get("/pay/report", query).toResultBean()
    }

    // ---------- transport ----------

    private class Answer(val code: Int, val msg: String, val data: JsonElement?) {
        fun isSuccess() = code == 0

        fun toResultBean() = ResultBean(code, msg, data?.toString())

        fun dataObject() = if (isSuccess() && data != null && data.isJsonObject) data.asJsonObject else null

        fun <T> dataAs(type: java.lang.reflect.Type): T? =
            if (isSuccess() && data != null && !data.isJsonNull) {
                try {
                    gson.fromJson<T>(data, type)
                } catch (e: Exception) {
                    DLog.e(TAG, "data >> $data # e = ${e.message}")
                    null
                }
            } else {
                null
            }
    }

    private suspend fun get(path: String, query: Map<String, String>): Answer = call {
        val builder = (GameSettings.getServerUrl() + path).toHttpUrl().newBuilder()
        query.forEach { (key, value) -> builder.addQueryParameter(key, value) }
        Request.Builder().url(builder.build()).get().build()
    }

    private suspend fun post(path: String, json: String): Answer = call {
        Request.Builder().url(GameSettings.getServerUrl() + path).post(json.toRequestBody(JSON)).build()
    }

    private suspend fun call(request: () -> Request): Answer = withContext(Dispatchers.IO) {
        try {
            client.newCall(request()).execute().use { response ->
                val text = response.body?.string().orEmpty()
                if (!response.isSuccessful) {
                    return@withContext Answer(response.code, response.message.ifEmpty { text }, null)
                }
                val json = JsonParser.parseString(text).asJsonObject
                val code = json.get("code")?.takeIf { !it.isJsonNull }?.asInt ?: CODE_PARSE
                val msg = json.get("msg")?.takeIf { !it.isJsonNull }?.asString ?: ""
                Answer(code, msg, json.get("data"))
            }
        } catch (e: java.io.IOException) {
            // No answer: the server is down, unreachable or its address is not set.
            DLog.w(TAG, "call >> # e = ${e.message}")
            Answer(CODE_NETWORK, e.message ?: e.javaClass.simpleName, null)
        } catch (e: IllegalArgumentException) {
            DLog.w(TAG, "call >> bad server address # e = ${e.message}")
            Answer(CODE_NETWORK, e.message ?: e.javaClass.simpleName, null)
        } catch (e: Exception) {
            DLog.w(TAG, "call >> # e = ${e.message}")
            Answer(CODE_PARSE, e.message ?: e.javaClass.simpleName, null)
        }
    }
}
