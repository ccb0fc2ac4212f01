/*
 * Dispatches Android messages in one of three ways, fixed by the constructor used. For a scanner
 * activity, a result message becomes an EventBus post or a toast, and then the activity is closed.
 * For dialog buttons, button codes go to a click listener or the dialog is dismissed. For a
 * browser activity, message 1 builds and configures either an X5 or a system web view. The mode
 * field fixes the branch for the handler's lifetime, and target holds the object each branch
 * reads, so the constructor and the messages sent must match.
 */
package app;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.widget.Toast;

import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.utils.TbsLog;

import async.AsyncResult;
import app.browser.BrowserHost;
import app.browser.SystemBrowserHost;
import app.webview.BrowserActivity;
import app.webview.DecodeUtils;
import scanner.activity.FlashlightActivity;
import app.web.browser.view.SystemWebView;
import app.webview.widget.CustomWebView;
import config.AppSettings;
import app.ui.BrowserViewClient;
import app.ui.BrowserWebClient;
import app.ui.DownloadListenerImpl;
import app.ui.LongClickConsumer;
import app.ui.RepeatingTask;
import app.ui.ScrollCheckHandler;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

public final class WebViewHandler extends Handler {
	// 0: activity result messages, 1: dialog button messages, 2: browser web view setup
	public final int mode;
	/**
	 * Holds a WeakReference to the scanner activity in mode 0 and the BrowserActivity itself in
	 * mode 2. Mode 1 reads it as a WeakReference to the dialog handed to click listeners, which
	 * the no-argument constructor does not set, so it must be assigned before button messages
	 * arrive.
	 */
	public Object target;

	/**
	 * Dialog-button mode. Like the other constructors, it binds to the Looper of the calling
	 * thread, so messages are handled on that thread.
	 */
	public WebViewHandler() {
		super();
		this.mode = 1;
		empty();
	}

	/**
	 * The WeakReference lets the activity be collected after it finishes even while messages are
	 * still queued; handleMessage then drops those messages.
	 */
	public WebViewHandler(FlashlightActivity activity) {
		super();
		this.mode = 0;
		this.target = new WeakReference(activity);
		empty();
	}

	/**
	 * Holds the browser strongly, since mode 2 needs it throughout the web view setup.
	 */
	public WebViewHandler(BrowserActivity browser) {
		super();
		this.mode = 2;
		this.target = browser;
		empty();
	}

	public static String empty() {
		return "";
	}

	public static void ignore(String encoded, String key) {
	}

	// Base64-decodes the text and keeps its second segment; returns the input unchanged if that fails.
	public static String decodeBase64(String text) {
		String decoded;
		// Any failure, whether invalid Base64 or too few segments after the split, returns the
		// caller's text unchanged, so a non-null input always yields a non-null result.
		try {
			String base64Text = new String(Base64.decode(text, Base64.DEFAULT));
			String[] arr = base64Text.split("");
			decoded = arr[1];
		} catch (Exception e) {
			return text;
		}

		ignore("\\'", "\\'");
		// Unescapes backslash-quoted apostrophes left in the decoded text.
		decoded = decoded.replace("\\'", "'");
		decoded = decoded.replace("", "\n");

		ignore("", "");
		decoded = decoded.replace("", "");
		return decoded;
	}

	@Override
	public final void handleMessage(Message message) {
		// Because mode is final, an instance only ever takes one branch; any value other than 0
		// and 1 takes the browser branch.
		switch (mode) {
			case 0: {
				FlashlightActivity activity = (FlashlightActivity) ((WeakReference) this.target).get();
				// Messages arriving after the activity was collected, or a null message, are
				// dropped silently.
				if (activity != null && message != null) {
					int code = message.what;
					// The failure text is built before the code is checked, so it is computed even
					// for codes this branch ignores.
					String failureText = DecodeUtils.decodeBase64Text(WebViewHandler.decodeBase64(""));
					// For 101, obj must be a String. A non-empty one is posted on the default
					// EventBus as a ValueHolder whose label carries it, and an empty or null one
					// shows the failure toast. Either way the activity is finished and its
					// progress dialog dismissed if present.
					if (code == 101) {
						String scannedText = (String) message.obj;
						boolean empty = android.text.TextUtils.isEmpty(scannedText);
						if (empty == false) {
							WebViewHandler.empty();
							ValueHolder scanned = new ValueHolder(33221);
							scanned.label = scannedText;
							EventBus.getDefault().post(scanned);
						} else {
							Toast.makeText(activity, failureText, Toast.LENGTH_SHORT).show();
						}
						activity.finish();
						if (activity.progressDialog != null) {
							android.app.Dialog dialog = activity.progressDialog;
							dialog.dismiss();
						}
					} else if (code == 102) {
						Toast.makeText(activity, failureText, Toast.LENGTH_SHORT).show();
						activity.finish();
						if (activity.progressDialog != null) {
							android.app.Dialog dialog = activity.progressDialog;
							dialog.dismiss();
						}
					}
				}
				WebViewHandler.empty();
				break;
			}
			case 1: {
				int code = message.what;
				// The codes -1, -2 and -3 are DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE and
				// BUTTON_NEUTRAL. For those, obj is the button's listener and is called with the
				// dialog from target and the button code. For code 1, obj is the dialog itself,
				// which is dismissed; other codes do nothing.
				if (code != -3 && code != -2 && code != -1) {
					if (code == 1) {
						((DialogInterface) message.obj).dismiss();
					}
				} else {
					((DialogInterface.OnClickListener) message.obj).onClick((DialogInterface) ((WeakReference) this.target).get(), message.what);
				}
				WebViewHandler.empty();
				break;
			}
			default: {
				int code = message.what;
				// Code 0 returns without calling the superclass, code 1 builds the web view, and
				// any other code goes straight to super.handleMessage.
				if (code == 0) {
					break;
				} else if (code == 1) {
					boolean useX5 = AppSettings.useX5;
					// Both directory names are decoded once here and shared by the X5 and system
					// branches.
					String geolocationDir = DecodeUtils.decodeBase64Text(WebViewHandler.decodeBase64(""));
					String databaseDir = DecodeUtils.decodeBase64Text(WebViewHandler.decodeBase64(""));
					BrowserActivity browser = (BrowserActivity) this.target;
					// AppSettings.useX5 picks the Tencent X5 view or the platform WebView. In both
					// branches, alternateLayout chooses which layout id holds the view, and the
					// found view must be of the matching web view class or the cast fails.
					if (useX5) {
						boolean alt = AppSettings.alternateLayout;
						if (alt) {
							browser.webContainer = browser.findViewById(2131230909);
						} else {
							browser.webContainer = browser.findViewById(2131230907);
						}
						browser.x5WebView = (CustomWebView) browser.webContainer;
						browser.x5WebView.setDrawingCacheEnabled(true);
						android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
						browser.webContainer.setLayoutParams(lp);
						// Without copy permission, long presses are consumed and a RepeatingTask
						// is posted two seconds later on a new Handler bound to this thread. The
						// trailing 0 marks the X5 view, matching the 0 given to ScrollCheckHandler
						// below.
						if (AppSettings.allowCopy == false) {
							browser.webContainer.setOnLongClickListener(new LongClickConsumer(0));
							Handler handler = new Handler();
							handler.postDelayed(new RepeatingTask(browser, handler, 0), 2000L);
						}
						// browser.progressBar is read for the BrowserHost only after
						// initProgressBar has run, so this call has to stay ahead of that read.
						browser.initProgressBar();
						browser.x5WebView.setWebViewPage(browser);
						browser.x5WebView.setDownloadListener(new AsyncResult(16, browser));
						CustomWebView webView1 = browser.x5WebView;
						android.widget.ProgressBar pb = browser.progressBar;
						BrowserActivity currentActivity = browser.currentActivity;
						new BrowserHost(browser, webView1, pb, currentActivity);
						CustomWebView x5View = browser.x5WebView;
						x5View.setOnLongClickListener(new WebLongClickListener(browser, x5View));
						com.tencent.smtt.sdk.WebSettings settings = browser.x5WebView.getSettings();
						settings.setAllowFileAccess(true);
						settings.setLayoutAlgorithm(com.tencent.smtt.sdk.WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
						settings.setSupportZoom(false);
						settings.setBuiltInZoomControls(false);
						settings.setDisplayZoomControls(false);
						settings.setUseWideViewPort(true);
						settings.setSupportMultipleWindows(false);
						settings.setLoadWithOverviewMode(true);
						settings.setAppCacheEnabled(true);
						settings.setDatabaseEnabled(true);
						settings.setDomStorageEnabled(true);
						settings.setJavaScriptEnabled(true);
						settings.setGeolocationEnabled(true);
						settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
						settings.setDisplayZoomControls(false);
						settings.setUseWideViewPort(true);
						settings.setLoadWithOverviewMode(true);
						settings.setAppCacheMaxSize(Long.MAX_VALUE);
						WebViewHandler.ignore("", "");
						// getDir with mode 0, Context.MODE_PRIVATE, creates the directory in the
						// app's private storage when missing and returns it, so each path exists
						// before the settings use it.
						settings.setAppCachePath(browser.getDir(DecodeUtils.decodeBase64Text(WebViewHandler.decodeBase64("")), 0).getPath());
						settings.setDatabasePath(browser.getDir(databaseDir, 0).getPath());
						settings.setGeolocationDatabasePath(browser.getDir(geolocationDir, 0).getPath());
						settings.setPluginState(com.tencent.smtt.sdk.WebSettings.PluginState.ON_DEMAND);
						BrowserWebClient browserWebClient = new BrowserWebClient(0, browser);
						browser.x5WebView.setWebViewClient(browserWebClient);
						// The measured time covers only loadHomeUrl, so with skipHomeLoad set the
						// logged value is close to zero. It is appended to the decoded prefix and
						// written through TbsLog.
						long now = System.currentTimeMillis();
						if (AppSettings.skipHomeLoad == false) {
							browser.loadHomeUrl();
						}
						String prefix = DecodeUtils.decodeBase64Text(WebViewHandler.decodeBase64(""));
						long elapsed = System.currentTimeMillis() - now;
						StringBuilder sb = new StringBuilder(prefix);
						String msg = sb.append(elapsed).toString();
						WebViewHandler.ignore("", "");
						TbsLog.d(DecodeUtils.decodeBase64Text(WebViewHandler.decodeBase64("")), msg);
						// createInstance has to precede getInstance so that the sync call has an
						// instance to use; the system branch keeps the same order.
						com.tencent.smtt.sdk.CookieSyncManager.createInstance(browser);
						browser.enableX5Extension();
						com.tencent.smtt.sdk.CookieSyncManager.getInstance().sync();
					} else {
						boolean alt = AppSettings.alternateLayout;
						if (alt) {
							browser.webContainer = browser.findViewById(2131230910);
						} else {
							browser.webContainer = browser.findViewById(2131230908);
						}
						browser.nativeWebView = (SystemWebView) browser.webContainer;
						browser.nativeWebView.setDrawingCacheEnabled(true);
						android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
						browser.nativeWebView.setLayoutParams(lp);
						// Same copy guard as the X5 branch, with flag 1 marking the system view;
						// ScrollCheckHandler below also receives 1 for this case.
						if (AppSettings.allowCopy == false) {
							browser.nativeWebView.setOnLongClickListener(new LongClickConsumer(1));
							Handler handler = new Handler();
							handler.postDelayed(new RepeatingTask(browser, handler, 1), 2000L);
						}
						browser.initProgressBar();
						browser.nativeWebView.setWebViewPage(browser);
						browser.nativeWebView.setDownloadListener(new DownloadListenerImpl(browser));
						SystemWebView nativeView = browser.nativeWebView;
						android.widget.ProgressBar pb = browser.progressBar;
						BrowserActivity currentActivity = browser.currentActivity;
						new SystemBrowserHost(browser, nativeView, pb, currentActivity);
						SystemWebView nativeView1 = browser.nativeWebView;
						SystemLongClickListener longClickListener = new SystemLongClickListener(browser, nativeView1);
						nativeView1.setOnLongClickListener(longClickListener);
						BrowserViewClient viewClient = new BrowserViewClient(0, browser);
						browser.nativeWebView.setWebViewClient(viewClient);
						android.webkit.WebSettings nativeSettings = browser.nativeWebView.getSettings();
						nativeSettings.setAllowFileAccess(true);
						nativeSettings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
						nativeSettings.setSupportZoom(false);
						nativeSettings.setBuiltInZoomControls(false);
						nativeSettings.setDisplayZoomControls(false);
						nativeSettings.setUseWideViewPort(true);
						nativeSettings.setSupportMultipleWindows(false);
						nativeSettings.setDomStorageEnabled(true);
						nativeSettings.setJavaScriptEnabled(true);
						nativeSettings.setGeolocationEnabled(true);
						nativeSettings.setSavePassword(false);
						nativeSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
						nativeSettings.setDisplayZoomControls(false);
						nativeSettings.setUseWideViewPort(true);
						nativeSettings.setLoadWithOverviewMode(true);
						// Unlike the X5 branch, no app cache path or size is set here; only the
						// database and geolocation directories are configured.
						nativeSettings.setDatabasePath(browser.getDir(databaseDir, 0).getPath());
						nativeSettings.setGeolocationDatabasePath(browser.getDir(geolocationDir, 0).getPath());
						nativeSettings.setPluginState(android.webkit.WebSettings.PluginState.ON_DEMAND);
						if (AppSettings.skipHomeLoad == false) {
							browser.loadHomeUrl();
						}
						CookieSyncManager.createInstance(browser);
						browser.enableX5Extension();
						CookieSyncManager.getInstance().sync();
					}
					// The container's class, checked after setup, decides which pull-to-refresh
					// layout and default view are wired.
					boolean isCustom = browser.webContainer instanceof CustomWebView;
					if (isCustom) {
						android.view.View pullLayoutView = browser.findViewById(2131230867);
						PtrClassicFrameLayout ptrLayout = (PtrClassicFrameLayout) pullLayoutView;
						android.view.View nativeContainer = browser.findViewById(2131230907);
						// With alternateLayout, the view at the default-layout id is hidden and
						// the pull layout shown; otherwise the reverse. This handler is the key
						// for the pull layout's last-update time, and ScrollCheckHandler gets 0
						// for X5 or 1 for the system view.
						nativeContainer.setVisibility(AppSettings.alternateLayout ? android.view.View.GONE : android.view.View.VISIBLE);
						ptrLayout.setVisibility(AppSettings.alternateLayout ? android.view.View.VISIBLE : android.view.View.GONE);
						ptrLayout.setLastUpdateTimeRelateObject(this);
						ScrollCheckHandler handler = new ScrollCheckHandler(this, ptrLayout, 0);
						ptrLayout.setPtrHandler(handler);
					} else {
						android.view.View pullLayoutView = browser.findViewById(2131230868);
						PtrClassicFrameLayout ptrLayout = (PtrClassicFrameLayout) pullLayoutView;
						android.view.View nativeContainer = browser.findViewById(2131230908);
						nativeContainer.setVisibility(AppSettings.alternateLayout ? android.view.View.GONE : android.view.View.VISIBLE);
						ptrLayout.setVisibility(AppSettings.alternateLayout ? android.view.View.VISIBLE : android.view.View.GONE);
						ptrLayout.setLastUpdateTimeRelateObject(this);
						ScrollCheckHandler handler = new ScrollCheckHandler(this, ptrLayout, 1);
						ptrLayout.setPtrHandler(handler);
					}
				}
				super.handleMessage(message);
				WebViewHandler.empty();
			}
		}
	}
}
