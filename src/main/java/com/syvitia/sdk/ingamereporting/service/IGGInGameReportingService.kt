/*
 * Sends a player's in-game report about another player to the reporting API and turns the outcome
 * into an IGGException for the caller. The request plumbing comes from IGGServiceClient, and this
 * class supplies the base URL and API version. report checks the input, builds a parameter map,
 * signs it with HttpParamsSigner and posts it to complain/do. Each response callback ends by
 * calling the listener's onFinish once.
 */
package com.syvitia.sdk.ingamereporting.service

import android.text.TextUtils
import com.syvitia.sdk.error.IGGException
import com.syvitia.sdk.error.utils.IGGExceptionUtils
import com.syvitia.sdk.ingamereporting.bean.IGGRuleViolation
import com.syvitia.sdk.ingamereporting.error.IGGInGameReportingErrorCode
import com.syvitia.sdk.ingamereporting.listener.IGGInGameReportingListener
import com.syvitia.sdk.service.request.client.IGGServiceClient
import com.syvitia.sdk.utils.common.IGGURLHelper
import com.syvitia.util.HttpParamsSigner
import org.json.JSONObject

class IGGInGameReportingService : IGGServiceClient {

    constructor(gameId: String, secretKey: String) : super(gameId, secretKey) {
        // Kept so that report can send it as game_id; the same id also goes to the parent client.
        this.gameId = gameId
    }

    override fun baseUrl(): String {
        return IGGURLHelper.getInGameReportingApi()
    }

    override fun apiVersion(): String {
        return "1.0"
    }

    //app游戏ID
    val gameId: String

    /**
     * 游戏内举报
     *
     * @param IGGID    IGGID
     * @param nickname 举报人昵称
     * @param violation       类型
     * @param listener    IGGInGameReportingListener
     */
    fun report(IGGID: String, nickname: String, violation: IGGRuleViolation, listener: IGGInGameReportingListener) {
        // These checks throw on the caller's thread, so when they fail no request is sent and the
        // listener is never called.
        if (TextUtils.isEmpty(nickname)) {
            throw RuntimeException("IGGGameDelegate.IGGCharacter.charName cannot be empty!")
        }
        if (TextUtils.isEmpty(violation.iggid)
            || TextUtils.isEmpty(violation.content)
            || TextUtils.isEmpty(violation.nickname)
        ) {
            throw RuntimeException("Necessary parameters cannot be empty!")
        }
        // timestamp keeps the first ten digits of the millisecond clock, which are whole seconds:
        // a 13-digit value loses its last three digits.
        val params = HashMap<String, String>(
            mapOf(
                "game_id" to gameId,
                "iggid" to IGGID,
                "nickname" to nickname,
                "target_iggid" to violation.iggid!!,
                "target_nickname" to violation.nickname!!,
                "content" to violation.content!!,
                "timestamp" to (System.currentTimeMillis().toString().substring(0, 10)),
                "type_id" to violation.type!!
            )
        )
        // The signature covers the eight fields above and is added only afterwards, so sign is not
        // part of the signed string.
        params["sign"] = HttpParamsSigner().signByOrderAsc(params)
        post("complain/do", params, null, object : IGGServiceClient.ResponseListener{
            override fun onSuccess(resultData: JSONObject) {
                listener.onFinish(IGGException.noneException())
            }

            override fun onBusinessError(businessErrorCode: Int, resultData: JSONObject?) {
                listener.onFinish(
                    IGGExceptionUtils.instantiatedIGGException(
                        IGGInGameReportingErrorCode.IN_GAME_REPORTING_ERROR_FOR_BUSINESS,
                        "10",
                        businessErrorCode
                    )
                )
            }

            override fun onFail(requestErrorCode: Int) {
                // Starts as the unknown-error code; only the request codes tested below are
                // reclassified.
                var exception = IGGExceptionUtils.instantiatedIGGException(
                    IGGInGameReportingErrorCode.IN_GAME_REPORTING_ERROR_FOR_UNKNOW,
                    "20",
                    requestErrorCode
                )

                // Request codes 3000 and 4000 become the network error, and 5000, 5001 and 6000
                // become the remote-data error. Failures pass "20" and business errors pass "10".
                if (requestErrorCode == 3000 ||
                    requestErrorCode == 4000
                ) {
                    exception = IGGExceptionUtils.instantiatedIGGException(
                        IGGInGameReportingErrorCode.IN_GAME_REPORTING_ERROR_FOR_SYSTEM_NETWORK,
                        "20",
                        requestErrorCode
                    )
                } else if (requestErrorCode == 6000 ||
                    requestErrorCode == 5000 ||
                    requestErrorCode == 5001
                ) {
                    exception = IGGExceptionUtils.instantiatedIGGException(
                        IGGInGameReportingErrorCode.IN_GAME_REPORTING_ERROR_FOR_REMOTE_DATA,
                        "20",
                        requestErrorCode
                    )
                }
                listener.onFinish(exception)
            }
        })
    }
}
