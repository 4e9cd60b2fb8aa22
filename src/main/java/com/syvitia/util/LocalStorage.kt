/*
 * Wraps one private SharedPreferences file per profile name with typed read and write helpers.
 */
package com.syvitia.util

import android.content.Context
import android.content.SharedPreferences

/**
 * 本地持久化存储，每个 profile 对应一个 SharedPreferences 文件。
 * 同名 profile 的不同实例共享数据；不存在的键读出 0 / false / null。
 */
class LocalStorage(context: Context, profileName: String) {

    private val preferences: SharedPreferences =
        context.getSharedPreferences(profileName, Context.MODE_PRIVATE)

    fun readLong(key: String): Long {
        return preferences.getLong(key, 0L)
    }

    fun writeLong(key: String, value: Long) {
        // commit writes synchronously, so a value written here can be read back at once, even
        // through another instance with the same profile.
        preferences.edit().putLong(key, value).commit()
    }

    fun readBoolean(key: String): Boolean {
        return preferences.getBoolean(key, false)
    }

    fun writeBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).commit()
    }

    fun readString(key: String): String? {
        return preferences.getString(key, null)
    }

    fun writeString(key: String, value: String) {
        preferences.edit().putString(key, value).commit()
    }
}
