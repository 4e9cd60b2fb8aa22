/*
 * Holds one SDK failure record: a code, the request's host and path, and a message. The setters
 * build code prefixes and split URLs, sensitiveData masks every field in place, and toJson
 * serialises the fields.
 */
package com.syvitia.sdk.utils.common.eventcollection

import android.text.TextUtils
import com.syvitia.util.SensitiveUtils
import org.json.JSONObject
import java.net.URL

class SDKEvent {
    var code: String? = null
    var host: String? = null
    var path: String? = null
    var msg: String? = null

    fun setURL(urlStr: String){
        try {
            // A string that java.net.URL cannot parse is stored whole as host, and path is left as
            // it was.
            this.setURL(URL(urlStr))
        } catch (e: Exception){
            this.host = urlStr
        }
    }

    fun setURL(url: URL){
        val host = url.host
        if (TextUtils.isEmpty(host)){
            this.host = url.toString()
        } else {
            this.host = host
            val urlStr = url.toString()
            path = urlStr.substring(urlStr.indexOf(host) + host.length)
        }
    }

    fun setHTTPCode(httpCode: Int){
        this.code = "http_$httpCode"
    }

    fun setException(exception: Throwable){
        this.code = "e_" + exception.javaClass.name
    }

    fun setError(error: String){
        this.code = "e_$error"
    }

    fun sensitiveData(){
        this.code = SensitiveUtils.process(this.code)
        this.host = SensitiveUtils.process(this.host)
        this.path = SensitiveUtils.process(this.path)
        this.msg = SensitiveUtils.process(this.msg)
    }

    fun toJson(): JSONObject{
        val json = JSONObject()
        json.put("code", code)
        json.put("host", host)
        json.put("path", path)
        // org.json drops a key whose value is null, so unset fields are absent from the output.
        json.put("msg", msg)
        return json
    }
}
