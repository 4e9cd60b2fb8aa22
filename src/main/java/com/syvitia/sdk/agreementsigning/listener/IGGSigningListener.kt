/*
 * Callback that reports a signing result through one IGGException.
 */
package com.syvitia.sdk.agreementsigning.listener

import com.syvitia.sdk.error.IGGException

interface IGGSigningListener {
    fun onSigned(exception: IGGException)
}
