package com.syvitia.sdk.apprating

import com.syvitia.sdk.error.IGGException

/**
 * Result of a rating action: a none exception on success, APPRATING_ERROR_FOR_CANCEL for "later".
 */
interface IGGAppRatingResultListener {
    fun onComplete(exception: IGGException)
}
