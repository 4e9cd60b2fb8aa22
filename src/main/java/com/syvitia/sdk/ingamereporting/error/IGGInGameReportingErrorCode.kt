package com.syvitia.sdk.ingamereporting.error

interface IGGInGameReportingErrorCode {
    companion object {
        /** 未知错误. */
        const val IN_GAME_REPORTING_ERROR_FOR_UNKNOW = "330101"

        /** 系统网络错误. */
        const val IN_GAME_REPORTING_ERROR_FOR_SYSTEM_NETWORK = "330102"

        /** Remote data processing error. */
        const val IN_GAME_REPORTING_ERROR_FOR_REMOTE_DATA = "330103"

        /** Business Service Returns Error. */
        const val IN_GAME_REPORTING_ERROR_FOR_BUSINESS = "330104"
    }
}
