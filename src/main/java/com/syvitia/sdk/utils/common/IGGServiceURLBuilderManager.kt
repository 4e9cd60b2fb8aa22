package com.syvitia.sdk.utils.common

import android.content.Context

class IGGServiceURLBuilderManager private constructor() {

    /**
     * Pairs the route with its service family. All families live under the one gateway, so the
     * context is not consulted.
     */
    fun getServiceURLBuilder(context: Context?, ruleType: IGGRuleType, route: String): IGGServiceURLBuilder {
        return IGGServiceURLBuilder(ruleType, route)
    }

    companion object {
        private val instance = IGGServiceURLBuilderManager()

        @JvmStatic
        fun sharedInstance(): IGGServiceURLBuilderManager {
            return instance
        }
    }
}
