/*
 * Provides the short rating flow: the store's confirmation prompt runs, and its two choices become
 * one onComplete result, a none exception for OK or the cancel error code for the negative button.
 */
package com.syvitia.sdk.apprating

import android.content.Context
import com.syvitia.sdk.apprating.error.IGGAppRatingErrorCode
import com.syvitia.sdk.error.IGGException

class IGGMinimizedAppRating internal constructor(private val distributorAppStore: IGGDistributorAppStore) {

    fun goRating(context: Context, listener: IGGAppRatingResultListener) {
        distributorAppStore.openStoreWithConfirmation(context, object : IGGDistributorAppStore.AppRatingConfirmationListener {
            override fun onOK() {
                listener.onComplete(IGGException.noneException())
            }

            override fun onCancel() {
                listener.onComplete(IGGException.exception(IGGAppRatingErrorCode.APPRATING_ERROR_FOR_CANCEL))
            }
        })
    }

}
