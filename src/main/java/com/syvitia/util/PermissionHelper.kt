/*
 * Runs a runtime permission request for an Activity. requestPermissions finds the permissions
 * still denied, shows an explanation dialog, and on confirmation asks the system for those alone.
 * The host Activity must pass its own onRequestPermissionsResult to this object's method, which
 * keeps only this helper's request code, sorts the results and reports them through OnCallback.
 * Below M nothing is requested and onAndroidSDKUnderM is called.
 */
package com.syvitia.util

import android.app.Activity
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.os.Build

/**
 * 运行时权限申请：先弹说明对话框，再向系统申请；被永久拒绝时弹设置提示对话框。
 * 结果经 onRequestPermissionsResult 转回 OnCallback。
 */
class PermissionHelper(
    private val activity: Activity,
    private val permissions: Array<String>,
    private val callback: OnCallback,
    private val config: DialogConfig
) {

    /**
     * 有任一权限未授予时为 true；M 以下安装时即已授予，总是 false
     */
    fun lacksPermissions(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false
        }
        return deniedPermissions().isNotEmpty()
    }

    fun requestPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onAndroidSDKUnderM()
            return
        }
        val denied = deniedPermissions()
        // Nothing left to ask: onAllGrand is reported without any dialog.
        if (denied.isEmpty()) {
            callback.onAllGrand()
            return
        }
        // The dialog cannot be cancelled, so the user must pick a button: either the system
        // request or onDeny follows.
        AlertDialog.Builder(activity)
            .setTitle(config.requestDialogTitle)
            .setMessage(config.requestDialogMessage)
            .setCancelable(false)
            .setPositiveButton(config.requestDialogPositiveBtnText) { dialog, _ ->
                dialog.dismiss()
                // Only the still-denied subset is requested, so permissions already granted are
                // not asked again.
                activity.requestPermissions(denied.toTypedArray(), REQUEST_CODE)
            }
            .setNegativeButton(config.requestDialogNegativeBtnText) { dialog, _ ->
                dialog.dismiss()
                callback.onDeny(denied)
            }
            .show()
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode != REQUEST_CODE) {
            return
        }
        val denied = ArrayList<String>()
        for (index in permissions.indices) {
            // A permission with no matching grant result, as when the arrays differ in length,
            // counts as denied.
            if (index >= grantResults.size || grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[index])
            }
        }
        if (denied.isEmpty()) {
            callback.onAllGrand()
            return
        }
        // 系统不再给出说明机会的权限，只能到设置里打开
        val forbidden = denied.filter { !activity.shouldShowRequestPermissionRationale(it) }
        // If every denied permission may still show a rationale, all are reported through onDeny.
        // Otherwise the settings hint dialog is shown and only the forbidden subset is passed on,
        // e.g. denied [A, B] with only B refused for good gives
        // onPermissionsSettingsTipDialog([B]).
        if (forbidden.isEmpty()) {
            callback.onDeny(denied)
            return
        }
        AlertDialog.Builder(activity)
            .setTitle(config.settingDialogTitle)
            .setMessage(config.settingDialogMessage)
            .setPositiveButton(config.settingPositiveBtnText) { dialog, _ -> dialog.dismiss() }
            .show()
        // The callback runs right after show, without waiting for the dialog to be dismissed.
        callback.onPermissionsSettingsTipDialog(forbidden)
    }

    private fun deniedPermissions(): List<String> {
        return permissions.filter { activity.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
    }

    /**
     * 对话框文案
     */
    class DialogConfig {
        var requestDialogTitle: String? = null
        var requestDialogPositiveBtnText: String? = null
        var requestDialogNegativeBtnText: String? = null
        var requestDialogMessage: String? = null
        var settingDialogTitle: String? = null
        var settingDialogMessage: String? = null
        var settingPositiveBtnText: String? = null
    }

    interface OnCallback {
        fun onAndroidSDKUnderM()

        fun onAllGrand()

        fun onDeny(deniedPermissions: List<String>)

        fun onPermissionsSettingsTipDialog(deniedPermissions: List<String>)
    }

    companion object {
        /**
         * Results arriving with any other request code are ignored, so other permission requests
         * of the same Activity do not reach OnCallback.
         */
        private const val REQUEST_CODE = 1001
    }
}
