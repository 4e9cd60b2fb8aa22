/*
 * Callback that reports a termination request's result through one IGGException.
 */
package com.syvitia.sdk.agreementsigning.listener

import com.syvitia.sdk.error.IGGException

interface IGGTerminateRequestListener {
    fun onResponse(ex: IGGException)
}
