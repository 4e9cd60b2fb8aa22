/*
 * Holds the path of the SDK cache folder under a context's cache directory and creates the folder
 * on demand. init sets the path from the given context and release clears it. While it is unset,
 * getCacheRootDir works it out from IGGSDKFundamental's Application on every call. All methods of
 * the lazily created single instance are synchronized.
 */
package com.syvitia.sdk.utils.modules;

import android.app.Application;
import android.content.Context;

import com.syvitia.sdk.IGGSDKFundamental;

import java.io.File;

/**
 * SDK 缓存目录：应用缓存目录下的 iggsdk 目录。
 * 由 MainStub.onCreate 设置；未设置时按 IGGSDKFundamental 的 Application 计算。
 */
public class PathModule {
    private static final String CACHE_DIR_NAME = "iggsdk";
    private static PathModule instance;
    private String cacheRootDir;

    public static synchronized PathModule getInstance() {
        if (instance == null) {
            instance = new PathModule();
        }
        return instance;
    }

    private PathModule() {
    }

    public synchronized void init(Context context) {
        cacheRootDir = cacheRootOf(context);
    }

    public synchronized void release() {
        cacheRootDir = null;
    }

    /**
     * @return 缓存根目录；既没有设置也没有 Application 时为 null
     */
    public synchronized String getCacheRootDir() {
        if (cacheRootDir == null) {
            Application application = IGGSDKFundamental.sharedInstance().getApplication();
            if (application != null) {
                // The fallback path is not stored, so cacheRootDir stays null and later calls
                // compute it again.
                return cacheRootOf(application);
            }
        }
        return cacheRootDir;
    }

    private static String cacheRootOf(Context context) {
        File root = new File(context.getCacheDir(), CACHE_DIR_NAME);
        if (!root.exists()) {
            root.mkdirs();
        }
        return root.getAbsolutePath();
    }
}
