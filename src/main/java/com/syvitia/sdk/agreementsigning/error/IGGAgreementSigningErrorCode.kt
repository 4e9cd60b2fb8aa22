/*
 * Holds the string error codes for agreement-signing operations as constants in an interface
 * companion, so callers read them without any instance. Each code has six digits. The first four
 * pick the operation, from 3201 to 3205. The last two pick the cause: 01 unknown, 02 network, 03
 * remote data, 04 business.
 */
package com.syvitia.sdk.agreementsigning.error

interface IGGAgreementSigningErrorCode {
    companion object {
        /**
         * Prefix 3201 is for request-status calls; the last two digits follow the shared cause
         * scheme.
         */
        const val AGREEMENT_SIGNING_REQUEST_STATUS_ERROR_FOR_UNKNOW = "320101"
        const val AGREEMENT_SIGNING_REQUEST_STATUS_ERROR_FOR_SYSTEM_NETWORK = "320102"
        const val AGREEMENT_SIGNING_REQUEST_STATUS_ERROR_FOR_REMOTE_DATA = "320103"
        const val AGREEMENT_SIGNING_REQUEST_STATUS_ERROR_FOR_BUSINESS = "320104"

        /**
         * Prefix 3202 is for signing; the endings have the same meaning as in the 3201 group.
         */
        const val AGREEMENT_SIGNING_SIGN_ERROR_FOR_UNKNOW = "320201"
        const val AGREEMENT_SIGNING_SIGN_ERROR_FOR_SYSTEM_NETWORK = "320202"
        const val AGREEMENT_SIGNING_SIGN_ERROR_FOR_REMOTE_DATA = "320203"
        const val AGREEMENT_SIGNING_SIGN_ERROR_FOR_BUSINESS = "320204"

        /**
         * Prefix 3203 is for policies; the endings keep the same four causes.
         */
        const val AGREEMENT_SIGNING_POLICIES_ERROR_FOR_UNKNOW = "320301"
        const val AGREEMENT_SIGNING_POLICIES_ERROR_FOR_SYSTEM_NETWORK = "320302"
        const val AGREEMENT_SIGNING_POLICIES_ERROR_FOR_REMOTE_DATA = "320303"
        const val AGREEMENT_SIGNING_POLICIES_ERROR_FOR_BUSINESS = "320304"

        // 用户条款请求异常
        const val TERMINAL_AGREEMENT_ERROR_FOR_UNKNOW = "320401"
        // 用户条款网络异常
        const val TERMINAL_AGREEMENT_ERROR_FOR_NETWORK_ERROR = "320402"
        // 用户条款请求数据异常
        const val TERMINAL_AGREEMENT_ERROR_FOR_DATE_ERROE = "320403"
        // 用户条款请求结果异常
        const val TERMINAL_AGREEMENT_ERROR_FOR_BUSINESS_ERROE = "320404"

        // 取消用户条款异常
        const val TERMINAL_AGREEMENT_DISAGREE_ERROR_FOR_UNKNOW = "320501"
        // 取消用户条款网络异常
        const val TERMINAL_AGREEMENT_DISAGREE_ERROR_FOR_NETWORK_ERROR = "320502"
        // 取消用户条款数据异常
        const val TERMINAL_AGREEMENT_DISAGREE_ERROR_FOR_DATA_ERROR = "320503"
        // 取消用户条款结果异常
        const val TERMINAL_AGREEMENT_DISAGREE_ERROR_FOR_BUSINESS_ERROR = "320504"
    }
}
