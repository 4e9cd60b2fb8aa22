/*
 * Provides the full rating flow on top of a store wrapper and a compat proxy that supplies the
 * game id, user id and access key. like opens the store, feedback sends the score, type and
 * content along with the ids to an internally created service, and getFeedbackWebPageURL builds a
 * page address from the game id and access key.
 */
package com.syvitia.sdk.apprating

import android.content.Context
import com.syvitia.sdk.error.IGGException

class IGGStarndardAppRating internal constructor(private val distributorAppStore: IGGDistributorAppStore,
                                                 private val appRatingCompatProxy: IGGAppRatingCompatProxy) {
    private val service: IGGAppRatingService

    init {
        this.service = IGGAppRatingService()
    }

    fun like(context: Context, listener: IGGAppRatingResultListener) {
        distributorAppStore.openStore(context)
        // Success is reported right after the launch request, whether or not a store actually
        // opened.
        listener.onComplete(IGGException.noneException())
    }

    fun feedback(feedback: IGGAppRatingFeedback, listener: IGGFeedbackResultListener) {
        service.feedback(
                appRatingCompatProxy.getGameId(),
                appRatingCompatProxy.getIGGId(),
                feedback.getScore(),
                feedback.getType(),
                feedback.getContent(),
                listener)
    }

    fun getFeedbackWebPageURL(listener: IGGFeedbackWebPageURLResultListener) {
        listener.onResult("https://report-info.example/score?game_id=" + appRatingCompatProxy.getGameId() + "&signed_key=" + appRatingCompatProxy.getAccessKey())
    }
}
