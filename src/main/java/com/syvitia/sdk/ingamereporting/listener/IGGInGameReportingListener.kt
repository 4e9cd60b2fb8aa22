/*
 * Single callback that receives an in-game report's outcome as an IGGException.
 */
package com.syvitia.sdk.ingamereporting.listener

import com.syvitia.sdk.error.IGGException

interface IGGInGameReportingListener {
    fun onFinish(exception: IGGException)
}
