/*
 * Builds an MD5 signature from a map of string parameters. Keys are sorted by compareString and
 * written as key=value pairs joined by &. Every value except the last is URL-encoded with
 * IGGURLEncoder, and the joined string is hashed.
 */
package com.syvitia.util

import android.util.Log
import java.io.UnsupportedEncodingException

/**
 * 数字签名工具类
 * 权限签名规则：<p>
 * 将参数根据字母表顺序进行排序<p>
 * 将排序后的参数值进行URL encode(最后一个参数除外)<p>
 * 按照参数名=encode(参数值)+"&"+参数名=参数值......(如：keya=encode(va1)&keyb=va2)这样的格式进行MD5<p>
 * @property TAG String
 */

class HttpParamsSigner {

    /**
     * 签名并返回签名
     * @param params Map<String, String> 需要签名的参数集合
     * @return String 签名后的字符串
     */
    fun signByOrderAsc(params:Map<String,String>):String{
        // The map needs at least one entry; with none, the last-pair lookup below indexes -1 and
        // throws.
        val map = sort(params)
        val keyArray = ArrayList<String>(map.keys)
        val strBuilder = StringBuilder()
        // For report's keys the order is content, game_id, iggid, nickname, target_iggid,
        // target_nickname, timestamp, type_id, so type_id is the value left unencoded.
        for (index in 0 until keyArray.size - 1){
            strBuilder.append(
                buildKeyValue(keyArray[index], map[keyArray[index]], true)
            ).append("&")
        }
        //最后一个参数因为判断越界了，所以拿出来签名加入签名串
        strBuilder.append(
            buildKeyValue(keyArray[keyArray.size - 1], map[keyArray[keyArray.size - 1]], false)
        )
        Log.d(TAG,"sign data:${strBuilder}")
        return  MD5().getMD5ofStr(strBuilder.toString())
    }

    /**
     * 将需要签名的参数按字母顺序进行排序
     * @param signDatas Map<String, String> 待排序与签名的参数集合
     * @return Map<String, String> 返回排序后的有序集合
     */
    private fun sort(signDatas:Map<String,String>):Map<String,String>{
        val keys = signDatas.keys.toTypedArray<String>()
        // A bubble sort: each pass swaps neighbours that compareString calls out of order, which
        // moves the largest remaining key to the end.
        for (i in 0 until keys.size - 1){
            for (j in 0 until keys.size - i - 1){
                val preKey = keys[j]
                val nextKey = keys[j + 1]
                if(compareString(preKey,nextKey)){
                    keys[j] = nextKey
                    keys[j + 1] = preKey
                }
            }
        }
        val result = LinkedHashMap<String,String>()
        for (key in keys){
            result[key] = signDatas[key]!!
        }
        return result
    }

    /**
     * 比较两个key的大小,以字母表顺序从A-Z
     * @param preKey String
     * @param nextKey String
     * @return Boolean,如前一个key大(相同前缀时较长者大)，返回true；否则，返回false
     */
    private fun compareString(preKey: String, nextKey: String): Boolean{
        // If either key is empty the result is false, so no swap happens for that pair.
        if (preKey == null ||nextKey == null || preKey == "" || nextKey == ""){
            return false
        }
        val preChars = preKey.toCharArray()
        val nextChars = nextKey.toCharArray()
        val len = Math.min(preChars.size,nextChars.size)
        for (index in 0 until len){
            val preChar = preChars[index]
            val nextChar = nextChars[index]
            // Chars compare by UTF-16 code: "type_id" against "typeA" compares '_' (95) with 'A'
            // (65) and returns true.
            if (preChar > nextChar) return true
            if (preChar < nextChar) return false
        }
        // When one key is a prefix of the other, the shorter key goes first: "ab" against "abc"
        // returns false, so there is no swap.
        return preChars.size > nextChars.size
    }

    /**
     * 将参数名和值拼成key=value的格式
     * @param key String 参数名
     * @param value String 参数值
     * @param needEncode Boolean 是否需要进行urlencode
     * @return String
     */
    private fun buildKeyValue(key:String,value:String?,needEncode:Boolean):String{
        val builder = StringBuilder()
        builder.append(key).append("=")
        // A null value is signed as key= followed by nothing.
        val paramValue = if(value != null) value else ""
        if(needEncode){
            try{
                builder.append(IGGURLEncoder.encode(paramValue))
            } catch (e: UnsupportedEncodingException){
                // If encoding fails, the raw value goes into the signed string instead.
                builder.append(paramValue)
            }
        } else {
            builder.append(paramValue)
        }
        return builder.toString()
    }

    companion object {
        /**LOG TAG */
        private const val TAG = "HttpParamsSigner"
    }
}
