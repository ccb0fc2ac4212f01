/*
 * Keeps the main thread's handler and thread id once the process starts, holds two video flags
 * that other code sets, and starts the X5 environment with a WebViewInitCallback.
 */
package app.webview;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.tencent.smtt.sdk.QbSdk;

import app.WebViewInitCallback;

/**
 * The application: the main thread's handler, and the flags the video code sets; starts TBS.
 */
public class MainApplication extends Application {

    public static Handler mainHandler;
    public static int mainThreadId;
    public static boolean videoPortrait;
    public static boolean videoFullscreen;

    @Override
    public void onCreate() {
        super.onCreate();
        mainHandler = new Handler(Looper.getMainLooper());
        // onCreate runs on the main thread, so Process.myTid() here stores that thread's id for
        // later comparison.
        mainThreadId = Process.myTid();
        QbSdk.initX5Environment(this, new WebViewInitCallback());
    }
}
