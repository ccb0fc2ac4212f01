package app;

import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;

/**
 * QbSdk pre-init callback that only logs whether view initialisation succeeded; the core-init
 * event is ignored.
 */
public final class WebViewInitCallback implements QbSdk.PreInitCallback {

	@Override
	public void onViewInitFinished(boolean isInitialized) {
		Log.d("app", " onViewInitFinished is " + isInitialized);
	}

	@Override
	public void onCoreInitFinished() { }
}
