/*
 * Client for the agreement endpoints under the gateway, built on the post method of
 * IGGServiceClient with the game id and secret key. Every request sends game_id, plus access_key
 * when one is given. Answers go through the private Response adapter, which parses the data object
 * and maps transport, parse and business failures onto one of five error code groups. The status
 * request reads a file only for status 2. sign sends the chosen agreements as a JSON array string,
 * and the signed request returns the file together with the termination alert. Listeners get a
 * result only on success and null otherwise.
 */
package com.syvitia.sdk.agreementsigning

import com.syvitia.sdk.account.IGGSession
import com.syvitia.sdk.agreementsigning.bean.IGGAgreement
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementFile
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSignedFile
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningFile
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningStatus
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementTerminationAlert
import com.syvitia.sdk.agreementsigning.bean.IGGAssignedAgreements
import com.syvitia.sdk.agreementsigning.error.IGGAgreementSigningErrorCode
import com.syvitia.sdk.agreementsigning.listener.IGGAssignedAgreementsRequestForTerminationListener
import com.syvitia.sdk.agreementsigning.listener.IGGAssignedAgreementsRequestListener
import com.syvitia.sdk.agreementsigning.listener.IGGSigningListener
import com.syvitia.sdk.agreementsigning.listener.IGGStatusRequestListener
import com.syvitia.sdk.agreementsigning.listener.IGGTerminateRequestListener
import com.syvitia.sdk.error.IGGException
import com.syvitia.sdk.error.utils.IGGExceptionUtils
import com.syvitia.sdk.service.request.client.IGGServiceClient
import com.syvitia.sdk.utils.common.IGGURLHelper
import com.syvitia.util.LogUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Agreement signing requests on <gateway>/agreement/: status, sign, assigned, signed, terminate.
 * Status 1 means nothing to sign, 2 means the agreements of the file in data are to be signed.
 * Errors: business error -> ..04/"10", transport 3000/4000 -> ..02/"20", 5000/5001/6000 or an
 * unreadable answer -> ..03/"20", anything else -> ..01/"20"; the raw code is the underlying one.
 */
class IGGAgreementSigningService(private val gameId: String, secretKey: String) : IGGServiceClient(gameId, secretKey) {
    companion object {
        const val TAG = "IGGAgreementSigningService"

        /**
         * Each group is ordered unknown, network, remote data, business; Response picks codes by
         * position, so every array must keep this order and length.
         */
        private val STATUS_ERRORS = arrayOf(
            IGGAgreementSigningErrorCode.AGREEMENT_SIGNING_REQUEST_STATUS_ERROR_FOR_UNKNOW,
            IGGAgreementSigningErrorCode.AGREEMENT_SIGNING_REQUEST_STATUS_ERROR_FOR_SYSTEM_NETWORK,
            IGGAgreementSigningErrorCode.AGREEMENT_SIGNING_REQUEST_STATUS_ERROR_FOR_REMOTE_DATA,
            IGGAgreementSigningErrorCode.AGREEMENT_SIGNING_REQUEST_STATUS_ERROR_FOR_BUSINESS)
        private val SIGN_ERRORS = arrayOf(
            IGGAgreementSigningErrorCode.AGREEMENT_SIGNING_SIGN_ERROR_FOR_UNKNOW,
            IGGAgreementSigningErrorCode.AGREEMENT_SIGNING_SIGN_ERROR_FOR_SYSTEM_NETWORK,
            IGGAgreementSigningErrorCode.AGREEMENT_SIGNING_SIGN_ERROR_FOR_REMOTE_DATA,
            IGGAgreementSigningErrorCode.AGREEMENT_SIGNING_SIGN_ERROR_FOR_BUSINESS)
        private val POLICIES_ERRORS = arrayOf(
            IGGAgreementSigningErrorCode.AGREEMENT_SIGNING_POLICIES_ERROR_FOR_UNKNOW,
            IGGAgreementSigningErrorCode.AGREEMENT_SIGNING_POLICIES_ERROR_FOR_SYSTEM_NETWORK,
            IGGAgreementSigningErrorCode.AGREEMENT_SIGNING_POLICIES_ERROR_FOR_REMOTE_DATA,
            IGGAgreementSigningErrorCode.AGREEMENT_SIGNING_POLICIES_ERROR_FOR_BUSINESS)
        private val TERMS_ERRORS = arrayOf(
            IGGAgreementSigningErrorCode.TERMINAL_AGREEMENT_ERROR_FOR_UNKNOW,
            IGGAgreementSigningErrorCode.TERMINAL_AGREEMENT_ERROR_FOR_NETWORK_ERROR,
            IGGAgreementSigningErrorCode.TERMINAL_AGREEMENT_ERROR_FOR_DATE_ERROE,
            IGGAgreementSigningErrorCode.TERMINAL_AGREEMENT_ERROR_FOR_BUSINESS_ERROE)
        private val TERMINATE_ERRORS = arrayOf(
            IGGAgreementSigningErrorCode.TERMINAL_AGREEMENT_DISAGREE_ERROR_FOR_UNKNOW,
            IGGAgreementSigningErrorCode.TERMINAL_AGREEMENT_DISAGREE_ERROR_FOR_NETWORK_ERROR,
            IGGAgreementSigningErrorCode.TERMINAL_AGREEMENT_DISAGREE_ERROR_FOR_DATA_ERROR,
            IGGAgreementSigningErrorCode.TERMINAL_AGREEMENT_DISAGREE_ERROR_FOR_BUSINESS_ERROR)
    }

    /**
     * Base path for the relative endpoint names passed to post.
     */
    override fun baseUrl(): String {
        return IGGURLHelper.gateway() + "/agreement/"
    }

    override fun apiVersion(): String {
        return "1.0"
    }

    fun requestStatus(accessKey: String?, listener: IGGStatusRequestListener) {
        // getInt throws when status is missing, and Response turns that into the remote data
        // error.
        post("status", params(accessKey), null, object : Response<IGGAgreementSigningStatus>(STATUS_ERRORS) {
            override fun parse(data: JSONObject): IGGAgreementSigningStatus {
                val status = IGGAgreementSigningStatus()
                status.iGGAgreementSigningStatusValue = data.getInt("status")
                // Only status 2 carries a file; for any other value the signing file stays unset.
                if (status.iGGAgreementSigningStatusValue == 2) {
                    status.setAgreementSigningFile(readFile(data.getJSONObject("file"), IGGAgreementSigningFile()))
                }
                return status
            }

            override fun done(exception: IGGException, result: IGGAgreementSigningStatus?) {
                listener.onResponse(exception, result)
            }
        })
    }

    /**
     * Each agreement becomes an object with id, type, version and inner_version; an empty list
     * sends an empty array.
     */
    fun sign(accessKey: String?, agreements: List<IGGAgreement>, listener: IGGSigningListener) {
        val signed = JSONArray()
        for (agreement in agreements) {
            signed.put(JSONObject()
                .put("id", agreement.id)
                .put("type", agreement.type)
                .put("version", agreement.version)
                .put("inner_version", agreement.innerVersion))
        }
        val params = params(accessKey)
        // The array is sent as a single string field, not as nested JSON.
        params["agreements"] = signed.toString()
        // Nothing is read from the data, so any successful answer is reported to onSigned with the
        // none exception.
        post("sign", params, null, object : Response<Unit>(SIGN_ERRORS) {
            override fun parse(data: JSONObject) {
            }

            override fun done(exception: IGGException, result: Unit?) {
                listener.onSigned(exception)
            }
        })
    }

    /**
     * No access key is sent, so this list does not depend on a login.
     */
    fun requestAssignedAgreementsForSetting(listener: IGGAssignedAgreementsRequestListener) {
        post("assigned", params(null), null, object : Response<IGGAssignedAgreements>(POLICIES_ERRORS) {
            override fun parse(data: JSONObject): IGGAssignedAgreements {
                val assigned = IGGAssignedAgreements()
                assigned.agreements = readAgreements(data.getJSONArray("agreements"))
                return assigned
            }

            override fun done(exception: IGGException, result: IGGAssignedAgreements?) {
                listener.onResponse(exception, result)
            }
        })
    }

    /**
     * The signed agreements of the current session's account, with the termination prompt.
     */
    fun requestAssignedAgreementsForSigned(listener: IGGAssignedAgreementsRequestForTerminationListener) {
        // With no current session the request is sent without access_key.
        post("signed", params(IGGSession.currentSession?.getAccesskey()), null,
            object : Response<Pair<IGGAgreementSignedFile, IGGAgreementTerminationAlert>>(TERMS_ERRORS) {
                override fun parse(data: JSONObject): Pair<IGGAgreementSignedFile, IGGAgreementTerminationAlert> {
                    val fileJson = data.getJSONObject("file")
                    val file = readFile(fileJson, IGGAgreementSignedFile())
                    // With a null fallback, optString returns null for a missing field, so absent
                    // texts stay null rather than empty.
                    file.setlocalizedActionRefuse(fileJson.optString("action_refuse", null))
                    // The alert object is required; if it is absent getJSONObject throws and the
                    // whole answer becomes a remote data error.
                    val alertJson = data.getJSONObject("alert")
                    val alert = IGGAgreementTerminationAlert()
                    alert.localizedTitle = alertJson.optString("title", null)
                    alert.localizedCaption = alertJson.optString("caption", null)
                    alert.localizedActionDismiss = alertJson.optString("action_dismiss", null)
                    alert.localizedActionTerminate = alertJson.optString("action_terminate", null)
                    return Pair(file, alert)
                }

                override fun done(exception: IGGException, result: Pair<IGGAgreementSignedFile, IGGAgreementTerminationAlert>?) {
                    // On failure both the file and the alert are passed as null.
                    listener.onResponse(exception, result?.first, result?.second)
                }
            })
    }

    /**
     * Unlike the other calls, the access key here is non-null, so access_key is always sent.
     */
    fun terminate(accessKey: String, listener: IGGTerminateRequestListener) {
        post("terminate", params(accessKey), null, object : Response<Unit>(TERMINATE_ERRORS) {
            override fun parse(data: JSONObject) {
            }

            override fun done(exception: IGGException, result: Unit?) {
                listener.onResponse(exception)
            }
        })
    }

    private fun params(accessKey: String?): HashMap<String, String> {
        // A new mutable map is built per request, so a caller such as sign can add fields.
        val params = hashMapOf("game_id" to gameId)
        if (accessKey != null) {
            params["access_key"] = accessKey
        }
        return params
    }

    /**
     * Fills the shared fields of either file subtype and returns the same object, so the caller
     * keeps its concrete type for the extra setters.
     */
    private fun <T : IGGAgreementFile> readFile(json: JSONObject, file: T): T {
        file.localizedTitle = json.optString("title", null)
        file.localizedCaption = json.optString("caption", null)
        file.localizedActionSign = json.optString("action_sign", null)
        file.agreements = readAgreements(json.getJSONArray("agreements"))
        return file
    }

    /**
     * id, type, version and url are required and throw when absent; title, localized_name and
     * inner_version default to an empty string or 0. One bad entry fails the whole answer.
     */
    private fun readAgreements(array: JSONArray): List<IGGAgreement> {
        val agreements = arrayListOf<IGGAgreement>()
        for (i in 0 until array.length()) {
            val json = array.getJSONObject(i)
            agreements.add(IGGAgreement(
                id = json.getInt("id"),
                title = json.optString("title"),
                type = json.getInt("type"),
                version = json.getString("version"),
                url = json.getString("url"),
                localizedName = json.optString("localized_name"),
                innerVersion = json.optInt("inner_version")))
        }
        return agreements
    }

    /**
     * Reads the answer's data object and maps failures to the group's codes: [unknown, network,
     * remote data, business].
     */
    private abstract class Response<T>(private val codes: Array<String>) : IGGServiceClient.ResponseListener {
        /**
         * Called inside onSuccess; any JSONException it throws is caught there.
         */
        abstract fun parse(data: JSONObject): T

        abstract fun done(exception: IGGException, result: T?)

        /**
         * done is called outside the try, so a JSONException thrown by the listener itself is not
         * reported as a parse failure.
         */
        override fun onSuccess(resultData: JSONObject) {
            val result: T
            try {
                result = parse(resultData)
            } catch (e: JSONException) {
                LogUtils.e(TAG, "", e)
                // A parse failure reports raw code 5001 under the remote data code, the same group
                // that a transport 5001 maps to.
                done(IGGExceptionUtils.instantiatedIGGException(codes[2], "20", 5001), null)
                return
            }
            done(IGGException.noneException(), result)
        }

        override fun onBusinessError(businessErrorCode: Int, resultData: JSONObject?) {
            // Business errors keep the server's own code as the raw code, with category "10".
            done(IGGExceptionUtils.instantiatedIGGException(codes[3], "10", businessErrorCode), null)
        }

        override fun onFail(requestErrorCode: Int) {
            // E.g. 4000 selects codes[1] (network) and 6000 selects codes[2] (remote data); any
            // unlisted code, such as 1234, selects codes[0].
            val code = when (requestErrorCode) {
                3000, 4000 -> codes[1]
                5000, 5001, 6000 -> codes[2]
                else -> codes[0]
            }
            done(IGGExceptionUtils.instantiatedIGGException(code, "20", requestErrorCode), null)
        }
    }
}
