/*
 * Chooses how an app rating prompt is offered, based on the mode in the status passed to the
 * constructor. requestReview reports Disable at once, with no network call. For any other mode it
 * fetches the distributor app store through IGGAppRatingService, using the compat proxy's game id,
 * and wraps the store for Standard or Minimized handling. A proxy set through setCompatProxy
 * before requestReview supplies that request's game id.
 */
package com.syvitia.sdk.apprating

import com.syvitia.sdk.bean.IGGAppRatingMode
import com.syvitia.sdk.bean.IGGAppRatingStatus
import com.syvitia.sdk.error.IGGException

class IGGAppRating(private val appRatingStatus: IGGAppRatingStatus) {

    interface IGGRequestReviewListener {
        fun onDisabled(appRatingStatus: IGGAppRatingStatus)
        fun onStarndardModeEnabled(starndardAppRating: IGGStarndardAppRating)
        fun onMinimizedModeEnabled(minimizedAppRating: IGGMinimizedAppRating)
        fun onError(exception: IGGException)
    }

    interface IGGAppRatingListener {
        fun onFinish(exception: IGGException, appStore: IGGDistributorAppStore?)
    }

    private val service = IGGAppRatingService()
    private var compatProxy: IGGAppRatingCompatProxy? = IGGAppRatingDefaultCompatProxy()
    fun setCompatProxy(proxy: IGGAppRatingCompatProxy) {
        compatProxy = proxy
    }
    private fun getDefaultDistributorAppStore(listener: IGGAppRatingListener) {
        // The empty string is passed straight through as the distributor argument to the store
        // request.
        getDistributorAppStore("", listener = listener)
    }

    private fun getDistributorAppStore(appStoreName: String, listener: IGGAppRatingListener) {
        // The proxy is read at request time, so a later setCompatProxy call affects later requests
        // only.
        service.requestDistributorAppStore(compatProxy!!.getGameId(), appStoreName, object : IGGAppRatingService.IGGAppRatingServiceListener {
            override fun onResponse(exception: IGGException, appStore: IGGDistributorAppStore?) {
                listener.onFinish(exception, appStore)
            }
        })
    }

    fun requestReview(listener: IGGRequestReviewListener) {
        if (appRatingStatus.mode == IGGAppRatingMode.Disable) {
            listener.onDisabled(appRatingStatus)
        } else {
            getDefaultDistributorAppStore(object : IGGAppRatingListener {
                override fun onFinish(exception: IGGException, appStore: IGGDistributorAppStore?) {
                    // Success needs both a non-occurred exception and a non-null store; otherwise
                    // the listener gets onError with the exception as it arrived.
                    if (!exception.isOccurred && appStore != null) {
                        if (appRatingStatus.mode == IGGAppRatingMode.Standard) {
                            listener.onStarndardModeEnabled(IGGStarndardAppRating(appStore, compatProxy!!))
                        } else {
                            listener.onMinimizedModeEnabled(IGGMinimizedAppRating(appStore))
                        }
                    } else {
                        listener.onError(exception)
                    }
                }
            })
        }
    }
}
