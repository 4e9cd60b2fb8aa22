/*
 * Sends app rating HTTP requests and turns their outcomes into IGGException values for listeners.
 * feedback signs a parameter map and posts it, while requestDistributorAppStore issues a GET and
 * parses a store description. Both send the same language and device headers, read "error.code"
 * from the JSON body, and treat 0 as success. Transport codes and nonzero server codes go through
 * matching tables: 4000 and 6000 mean network, 5000 and 5001 mean remote data, and anything else
 * means unknown, with the raw code kept as the underlying exception. JSON parse failures report
 * the remote-data code.
 */
package com.syvitia.sdk.apprating

import android.text.TextUtils
import com.syvitia.sdk.IGGIdsManager
import com.syvitia.sdk.IGGSDKFundamental
import com.syvitia.sdk.apprating.error.IGGAppRatingErrorCode
import com.syvitia.sdk.error.IGGException
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate
import com.syvitia.sdk.service.request.general.IGGService
import com.syvitia.sdk.service.request.general.IService
import com.syvitia.sdk.utils.common.IGGURLHelper
import com.syvitia.util.HttpParamsSigner
import com.syvitia.util.LogUtils
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap
import java.util.Locale

internal class IGGAppRatingService {
    companion object {
        /**
         * Log tag used for response and parse-error logging.
         */
        val TAG = "IGGAppRatingService"
    }

    interface IGGAppRatingServiceListener{
        fun onResponse(exception: IGGException, appStore: IGGDistributorAppStore?)
    }
    fun feedback(
        gid: String,
        IGGId: String,
        score: Int,
        type: String,
        content: String,
        listener: IGGFeedbackResultListener
    ) {
        // The score is not checked. Any empty string argument throws synchronously, before a
        // request is built, so the listener is never called.
        if (TextUtils.isEmpty(gid) || TextUtils.isEmpty(IGGId) || TextUtils.isEmpty(type) || TextUtils.isEmpty(
                content
            )
        ) {
            throw RuntimeException("Necessary parameters cannot be empty!")
        }
        val time = System.currentTimeMillis().toString()
        // seconds precision
        val timestamp = time.substring(0, 10)

        // A mutable copy is made so the signature can be added after it is computed.
        val paramsMap = HashMap<String, String>(mapOf(
            "game_id" to gid,
            "iggid" to IGGId,
            "content" to content,
            "star" to score.toString(),
            "timestamp" to timestamp,
            "type_id" to type
        ))
        // The signature covers only the six fields above, because "sign" is inserted afterwards;
        // changing that order would sign a different map.
        val sign = HttpParamsSigner().signByOrderAsc(paramsMap)

        paramsMap["sign"] = sign

        val service = IGGService()
        service.postRequest(
            IGGURLHelper.getAppRatingFeedbackAPI(),
            paramsMap,
            object : HTTPRequestHeadersDelegate {
                // Headers are built when the delegate is asked, so the locale and ids are read at
                // request time, not when feedback was called.
                override fun getHeaders(): HashMap<String, String> {
                    val headers = hashMapOf<String, String>()
                    headers["Accept-Language"] = Locale.getDefault().language
                    headers["IGG-UIID"] = IGGIdsManager.sharedInstance().uiid
                    headers["IGG-UDID"] = IGGSDKFundamental.sharedInstance().deviceRegisterId.toGuestDeviceId()
                    return headers
                }
            }, object : IService.GeneralRequestListener {
                override fun onGeneralRequestFinished(exception: IGGException?, code: Int?, result: String?) {
                    // The exception is asserted non-null. Its code must be a numeric string,
                    // because its integer value is mapped by the same table as server error codes.
                    if (exception!!.isOccurred) {
                        listener.onComplete(exceptionForFeedback(exception.code.toInt()))
                    } else {
                        try {
                            LogUtils.i(TAG, "responseString:$result")
                            val resultJson = JSONObject(result)
                            // A missing "error" object or a non-integer "code" throws
                            // JSONException, which is handled by the catch below.
                            val errorJson = resultJson.getJSONObject("error")
                            val errorCode = errorJson.getInt("code")
                            if (errorCode == 0) {
                                listener.onComplete(IGGException.noneException())
                            } else {
                                listener.onComplete(exceptionForFeedback(errorCode))
                            }
                        } catch (exception: JSONException) {
                            LogUtils.e(TAG, "", exception)
                            listener.onComplete(
                                IGGException.exception(
                                    IGGAppRatingErrorCode.FEEDBACK_ERROR_FOR_REMOTE_DATA,
                                    "20"
                                )
                            )
                        }
                    }
                }
            })
    }

    /**
     * Maps a transport or server code to a feedback exception. For example, 6000 gives
     * FEEDBACK_ERROR_FOR_SYSTEM_NETWORK wrapping an exception with code "6000", and 1234 falls to
     * FEEDBACK_ERROR_FOR_UNKNOW wrapping "1234".
     */
    fun exceptionForFeedback(errorCode: Int): IGGException{
        val underlyingException = IGGException.exception(errorCode.toString())
        // 4000/6000: network failures, 5000/5001: bad remote data
        return when (errorCode) {
            4000 -> IGGException.exception(
                IGGAppRatingErrorCode.FEEDBACK_ERROR_FOR_SYSTEM_NETWORK,
                "32"
            )
                .underlyingException(
                    underlyingException
                )
            6000 -> IGGException.exception(
                IGGAppRatingErrorCode.FEEDBACK_ERROR_FOR_SYSTEM_NETWORK,
                "32"
            )
                .underlyingException(
                    underlyingException
                )
            5000 -> IGGException.exception(
                IGGAppRatingErrorCode.FEEDBACK_ERROR_FOR_REMOTE_DATA,
                "20"
            ).underlyingException(
                underlyingException
            )
            5001 -> IGGException.exception(
                IGGAppRatingErrorCode.FEEDBACK_ERROR_FOR_REMOTE_DATA,
                "20"
            ).underlyingException(
                underlyingException
            )
            else -> IGGException.exception(
                IGGAppRatingErrorCode.FEEDBACK_ERROR_FOR_UNKNOW,
                "10"
            )
                .underlyingException(
                    underlyingException
                )
        }
    }


    /**
     * The parameter map stays empty because the game id and distributor travel in the URL built by
     * IGGURLHelper.getAppRatingAPI.
     */
    fun requestDistributorAppStore(gid: String, distributor: String, listener: IGGAppRatingServiceListener){
        val paramsMap = HashMap<String, String>()
        val service = IGGService()
        val appRatingAPI = IGGURLHelper.getAppRatingAPI(gid, distributor)
        service.getRequest(appRatingAPI, paramsMap, object : HTTPRequestHeadersDelegate {
            override fun getHeaders(): HashMap<String, String> {
                val headers = hashMapOf<String, String>()
                headers["Accept-Language"] = Locale.getDefault().language
                headers["IGG-UIID"] = IGGIdsManager.sharedInstance().uiid
                headers["IGG-UDID"] = IGGSDKFundamental.sharedInstance().deviceRegisterId.toGuestDeviceId()
                return headers
            }
        }, object : IService.GeneralRequestListener {
            override fun onGeneralRequestFinished(exception: IGGException?, code: Int?, result: String?) {
                if (exception!!.isOccurred) {
                    // Every failure path reports a null store, which IGGAppRating relies on to
                    // route to onError.
                    listener.onResponse(exceptionForRequestDistributorAppStore(exception.code.toInt()), null)
                } else {
                    try {
                        LogUtils.i(TAG, "responseString:$result")
                        val resultJson = JSONObject(result)
                        val errorJson = resultJson.getJSONObject("error")
                        val errorCode = errorJson.getInt("code")
                        if (errorCode == 0) {
                            // A zero code still needs data.store with name, bundle_id and web_url.
                            // Any missing key throws JSONException, so an incomplete success body
                            // becomes a remote-data error.
                            val dataJson = resultJson.getJSONObject("data")
                            val storeJson = dataJson.getJSONObject("store")
                            val name: String = storeJson.getString("name")
                            val bundleId: String = storeJson.getString("bundle_id")
                            val webUrl: String = storeJson.getString("web_url")
                            listener.onResponse(IGGException.noneException(), IGGDistributorAppStore(name, bundleId, webUrl))
                        } else {
                            listener.onResponse(exceptionForRequestDistributorAppStore(errorCode), null)
                        }
                    } catch (exception: JSONException) {
                        LogUtils.e(TAG, "", exception)
                        // Parse failures here use the APPRATING remote-data code, not the feedback
                        // one.
                        listener.onResponse(
                            IGGException.exception(
                                IGGAppRatingErrorCode.APPRATING_ERROR_FOR_REMOTE_DATA,
                                "20"
                            ), null
                        )
                    }
                }
            }
        })
    }

    /**
     * Same table as exceptionForFeedback, but with APPRATING codes. For example, 5001 gives
     * APPRATING_ERROR_FOR_REMOTE_DATA wrapping "5001", and 4000 gives
     * APPRATING_ERROR_FOR_SYSTEM_NETWORK.
     */
    fun exceptionForRequestDistributorAppStore(errorCode: Int): IGGException{
        val underlyingException = IGGException.exception(errorCode.toString())
        // 4000/6000: network failures, 5000/5001: bad remote data
        return when (errorCode) {
            4000 -> IGGException.exception(
                IGGAppRatingErrorCode.APPRATING_ERROR_FOR_SYSTEM_NETWORK,
                "32"
            )
                .underlyingException(
                    underlyingException
                )
            6000 -> IGGException.exception(
                IGGAppRatingErrorCode.APPRATING_ERROR_FOR_SYSTEM_NETWORK,
                "32"
            )
                .underlyingException(
                    underlyingException
                )
            5000 -> IGGException.exception(
                IGGAppRatingErrorCode.APPRATING_ERROR_FOR_REMOTE_DATA,
                "20"
            ).underlyingException(
                underlyingException
            )
            5001 -> IGGException.exception(
                IGGAppRatingErrorCode.APPRATING_ERROR_FOR_REMOTE_DATA,
                "20"
            ).underlyingException(
                underlyingException
            )
            else -> IGGException.exception(
                IGGAppRatingErrorCode.APPRATING_ERROR_FOR_UNKNOW,
                "10"
            )
                .underlyingException(
                    underlyingException
                )
        }
    }
}
