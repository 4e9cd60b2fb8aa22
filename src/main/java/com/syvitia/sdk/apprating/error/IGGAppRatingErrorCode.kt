package com.syvitia.sdk.apprating.error

interface IGGAppRatingErrorCode {
    /**
     * Codes are strings. The 3101 prefix is app rating and 3102 is feedback. The last two digits
     * mean the same in both groups: 01 unknown, 02 network, 03 remote data.
     */
    companion object {
        /***
         * Error unknown

         */
        val APPRATING_ERROR_FOR_UNKNOW = "310101"

        /***
         * The error of SDK network link

         */
        val APPRATING_ERROR_FOR_SYSTEM_NETWORK = "310102"

        /***
         * Corresponding interface return error

         */
        val APPRATING_ERROR_FOR_REMOTE_DATA = "310103"

        /***
         * Cancel app rating

         */
        val APPRATING_ERROR_FOR_CANCEL = "310104"

        /***
         * Error unknown

         */
        val FEEDBACK_ERROR_FOR_UNKNOW = "310201"

        /***
         * The error of SDK network link

         */
        val FEEDBACK_ERROR_FOR_SYSTEM_NETWORK = "310202"

        /***
         * Corresponding interface return error

         */
        val FEEDBACK_ERROR_FOR_REMOTE_DATA = "310203"
    }
}
