package com.syvitia.sdk.apprating

import com.syvitia.sdk.error.IGGException

/**
 * Result of a feedback post: a none exception on success, a FEEDBACK_ERROR_FOR_* code otherwise.
 */
interface IGGFeedbackResultListener {
    fun onComplete(exception: IGGException)
}
