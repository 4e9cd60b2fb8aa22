package com.syvitia.sdk.apprating

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.syvitia.sdk.R
import com.syvitia.util.LogUtils

/**
 * bundleId is the package of the store app, not of this app; webURL is the fallback page; name
 * fills the confirmation title.
 */
class IGGDistributorAppStore internal constructor(val name: String, private val bundleId: String, private val webURL: String) {

    /**
     * The route depends on whether the store package is installed, and this app's own package goes
     * into the market URI.
     */
    fun openStore(context: Context) {
        if (isMarketInstall(context, bundleId)) {
            openStore(context, getAppPackageName(context), bundleId)
        } else {
            openBrowser(context)
        }
    }

    /**
     * onOK fires before the store opens, so it is reported even if the launch then fails; since
     * the alert is cancelable, back or an outside touch dismisses it without calling either
     * callback.
     */
    fun openStoreWithConfirmation(context: Context, listener: AppRatingConfirmationListener?) {
        val builder = AlertDialog.Builder(context)
        // name fills the first placeholder of goto_market_tip; a string without one is shown
        // unchanged.
        builder.setTitle(String.format(context.getString(R.string.goto_market_tip), name))
                .setNegativeButton(R.string.rate_later) { _, _ -> listener?.onCancel() }
                .setPositiveButton(R.string.rate) { _, _ ->
                    listener?.onOK()
                    openStore(context)
                }
        builder.setCancelable(true)
        builder.show()
    }

    private fun openStore(context: Context, appPkg: String?, marketPkg: String?) {
        try {
            if (TextUtils.isEmpty(appPkg)) {
                return
            }
            val uri = Uri.parse("market://details?id=$appPkg")
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            if (!TextUtils.isEmpty(marketPkg)) {
                goToMarket.setPackage(marketPkg)
            }
            // NEW_TASK lets startActivity succeed from a non-Activity context such as the
            // application context.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(goToMarket)
        } catch (e: Exception) {
            // Any launch error, for example ActivityNotFoundException when nothing handles the
            // URI, is logged and swallowed.
            LogUtils.e(TAG, "", e)
        }

    }

    /**
     * Reads this app's package through the package manager and returns an empty string on error,
     * so openStore stops early.
     */
    private fun getAppPackageName(context: Context): String {
        try {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            return info.packageName
        } catch (e: Exception) {
            LogUtils.e(TAG, "Exception", e)
        }

        return ""
    }

    /**
     * True only when an installed package name equals packageName exactly; a null list counts as
     * nothing installed.
     */
    private fun isMarketInstall(context: Context, packageName: String): Boolean {
        val packages = context.packageManager.getInstalledPackages(0)
        val packageNames = packages?.map { it.packageName } ?: emptyList()
        return packageNames.contains(packageName)
    }

    /**
     * Hands webURL to whichever app handles ACTION_VIEW for that URI.
     */
    private fun openBrowser(context: Context) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse(webURL)
        context.startActivity(intent)
    }

    interface AppRatingConfirmationListener {
        fun onOK()
        fun onCancel()
    }

    /**
     * onCreate inflates apprating_confirmation_view and routes both buttons to onClick, which
     * forwards to listener by view id; clicks do nothing while no listener is set.
     */
    private class IGGAppRatingConfirmationDialog : Dialog, View.OnClickListener {
        private var title: TextView? = null
        private var ok: Button? = null
        private var cancel: Button? = null
        private var listener: AppRatingConfirmationListener? = null
        private var marketName: String? = null

        constructor(context: Context) : super(context) {}

        constructor(context: Context, theme: Int) : super(context, theme) {}

        protected constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener?) : super(context, cancelable, cancelListener) {}

        fun setMarketName(marketName: String) {
            this.marketName = marketName
        }

        fun setListener(listener: AppRatingConfirmationListener) {
            this.listener = listener
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.apprating_confirmation_view)
            title = findViewById(R.id.tv_title)
            ok = findViewById(R.id.bt_ok)
            cancel = findViewById(R.id.bt_cancel)
            ok!!.setOnClickListener(this)
            cancel!!.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            if (listener != null) {
                val id = v.id
                if (id == R.id.bt_ok) {
                    listener!!.onOK()
                }
                if (id == R.id.bt_cancel) {
                    listener!!.onCancel()
                }
            }
        }
    }

    companion object {
        val TAG = "IGGDistributorAppStore"
    }
}
