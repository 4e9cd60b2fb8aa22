package com.syvitia.sdk.apprating

/**
 * The player's feedback: a star score, a category id and the text. Callers use the get-functions,
 * so they are declared as functions.
 */
class IGGAppRatingFeedback(private val score: Int, private val type: String, private val content: String) {
    fun getScore(): Int {
        return score
    }

    fun getType(): String {
        return type
    }

    fun getContent(): String {
        return content
    }
}
