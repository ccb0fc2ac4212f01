package tasks;

import worker.ListenerRegistry;
import worker.PostedTask;

import base.BaseActivity;
import base.PendingRequests;
import base.RequestHandler;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.webkit.PermissionRequest;
import android.widget.Toast;

import app.webview.DecodeUtils;
import app.webview.BrowserActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;

import result.StatManager;
import result.StatEntry;

import result.AsyncResult;

import app.ui.DialogButtonListener;
import app.ui.DialogClickListener2;
import app.ui.DownloadListenerImpl;

import app.browser.BrowserChromeClient;
import browser.SystemChromeClient;

import dialog.DialogParams;

import alert.DialogBuilder;

import font.TypefaceRequest;

import typeface.TypefaceCallback;

import compat.PermissionActivity;
import compat.RecreateCallbacks;
import compat.RecreateHelper;

import callback.ResultCallback;

import app.EntrySource;
import app.AppUtils;

/**
 * Runs one of several deferred actions, selected by {@code kind}, on the
 * objects passed in as {@code payload} and {@code extra}.
 */
public final class DispatchTask implements Runnable {
	public final int kind;
	public final Object payload;
	public final Object extra;

	public DispatchTask(Object payload, int kind, Object extra) {
		this.kind = kind;
		this.payload = payload;
		this.extra = extra;
		mark();
	}

	// Takes its objects in the opposite order; the flag only selects this overload.
	public DispatchTask(Object extra, Object payload, int kind, boolean reversed) {
		this.kind = kind;
		this.extra = extra;
		this.payload = payload;
		mark();
	}

	public DispatchTask(StatManager manager) {
		this.kind = 2;
		this.payload = manager;
		this.extra = new EntrySource(11, false);
		mark();
	}

	/**
	 * Decodes an encoded string literal; returns the input unchanged if it cannot be decoded.
	 */
	public static String decodeText(String encoded) {
		String text;
		try {
			String decoded = new String(Base64.decode(encoded, 0));
			mark();
			text = decoded.split("")[1];
		} catch (Exception exception) {
			mark();
			return encoded;
		}
		mark();
		trace("\\'", "\\'");
		mark();
		trace("'", "'");
		String unescaped = text.replace("\\'", "'");
		mark();
		trace("", "");
		mark();
		trace("\n", "\n");
		String withLineBreaks = unescaped.replace("", "\n");
		mark();
		mark();
		String result = withLineBreaks.replace("", "");
		mark();
		return result;
	}

	// Does nothing.
	public static void trace(String first, String second) {}

	// Does nothing; always returns an empty string.
	public static String mark() {
		return "";
	}

	@Override
	public final void run() {
		int index = 0;
		switch (kind) {
			default: {
				try {
					Method method = RecreateHelper.threeArgMethod;
					if (method != null) {
						mark();
						trace("", "");
						method.invoke(this.extra, new Object[]{this.payload, Boolean.FALSE, DecodeUtils.decodeBase64Text(decodeText(""))});
					} else {
						RecreateHelper.twoArgMethod.invoke(this.extra, new Object[]{this.payload, Boolean.FALSE});
					}
				} catch (RuntimeException runtimeException) {
					if (runtimeException.getClass() == RuntimeException.class
							&& runtimeException.getMessage() != null
							&& runtimeException.getMessage().startsWith(DecodeUtils.decodeBase64Text(decodeText("")))) {
						throw runtimeException;
					}
				} catch (Throwable throwable) {
					mark();
					trace("", "");
					String tag = DecodeUtils.decodeBase64Text(decodeText(""));
					mark();
					Log.e(tag, DecodeUtils.decodeBase64Text(decodeText("")), throwable);
				}
				mark();
				return;
			}
			case 10: {
				TypefaceCallback typefaceCallback = (TypefaceCallback) ((TypefaceRequest) this.extra).callback;
				if (typefaceCallback != null) {
					typefaceCallback.onLoaded((Typeface) this.payload);
				}
				mark();
				return;
			}
			case 9: {
				Toast.makeText((Context) this.extra, (String) this.payload, Toast.LENGTH_LONG).show();
				mark();
				return;
			}
			case 8: {
				File file = (File) this.payload;
				Uri uri = Uri.parse(file.getAbsolutePath());
				mark();
				trace("", "");
				Intent intent = new Intent(DecodeUtils.decodeBase64Text(decodeText("")), uri);
				final Context context = (Context) this.extra;
				context.sendBroadcast(intent);
				DialogBuilder alertDialogBuilder = new DialogBuilder(context);
				DialogParams params = (DialogParams) alertDialogBuilder.params;
				params.title = params.context.getText(2131492933);
				params.message = String.format(context.getString(2131492916), new Object[]{file});
				DialogButtonListener buttonListener = new DialogButtonListener(5);
				params.negativeButtonText = params.context.getText(2131492909);
				params.negativeButtonListener = buttonListener;
				DialogClickListener2 clickListener = new DialogClickListener2(1, this);
				params.positiveButtonText = params.context.getText(2131492911);
				params.positiveButtonListener = clickListener;
				Dialog dialog = alertDialogBuilder.create();
				dialog.setCancelable(false);
				dialog.show();
				mark();
				return;
			}
			case 12: {
				String[] permissions = (String[]) this.extra;
				int[] grantResults = new int[permissions.length];
				Activity activity = (Activity) this.payload;
				PackageManager packageManager = activity.getPackageManager();
				String packageName = activity.getPackageName();
				int count = permissions.length;
				for (; index < count; index++) {
					grantResults[index] = packageManager.checkPermission(permissions[index], packageName);
				}
				((PermissionActivity) activity).onRequestPermissionsResult(1, permissions, grantResults);
				mark();
				return;
			}
			case 11: {
				((ResultCallback) this.extra).onResult(this.payload);
				mark();
				return;
			}
			case 13: {
				((RecreateCallbacks) this.extra).activity = this.payload;
				mark();
				return;
			}
			case 14: {
				((Application) this.extra).unregisterActivityLifecycleCallbacks((RecreateCallbacks) this.payload);
				mark();
				return;
			}
			case 3: {
				((BrowserActivity) this.payload).ajaxReceiveAuthCode((String) this.extra);
				mark();
				return;
			}
			case 0: {
				ListenerRegistry registry = (ListenerRegistry) this.payload;
				QueuedEvent event = (QueuedEvent) this.extra;
				mark();
				trace("", "");
				String key = DecodeUtils.decodeBase64Text(decodeText(""));
				LinkedList list = (LinkedList) ((HashMap) registry.listeners).get(key);
				if (list == null) {
					// the interned key serves as a lock shared by all lookups of that key
					synchronized (key.intern()) {
						list = (LinkedList) ((HashMap) registry.listeners).get(key);
					}
				}
				if (list != null) {
					ListenerRegistry.dispatch(list, event);
				}
				mark();
				return;
			}
			case 2: {
				StatEntry entry = ((EntrySource) this.extra).poll();
				if (entry == null) {
					mark();
					trace("", "");
					String message = DecodeUtils.decodeBase64Text(decodeText(""));
					throw new IllegalStateException(message);
				}
				((StatManager) this.payload).setEntry(entry);
				mark();
				return;
			}
			case 4: {
				AsyncResult asy = (AsyncResult) this.payload;
				BrowserActivity activity = (BrowserActivity) asy.owner;
				if (!activity.handleUrl(activity.currentActivity, (String) this.extra)) {
					((BrowserActivity) asy.owner).mainHandler.post(new PostedTask(10, this));
				}
				mark();
				return;
			}
			case 5: {
				DownloadListenerImpl downloadListener = (DownloadListenerImpl) this.payload;
				BrowserActivity browserActivity = downloadListener.activity;
				if (!browserActivity.handleUrl(browserActivity.currentActivity, (String) this.extra)) {
					downloadListener.activity.mainHandler.post(new PostedTask(11, this));
				}
				mark();
				return;
			}
			case 7: {
				com.tencent.smtt.export.external.interfaces.PermissionRequest permissionRequest = (com.tencent.smtt.export.external.interfaces.PermissionRequest) this.extra;
				String[] resources = permissionRequest.getResources();
				BrowserChromeClient client = (BrowserChromeClient) this.payload;
				int count = resources.length;
				mark();
				trace("", "");
				String permission = "";
				for (; index < count; index++) {
					String resource = resources[index];
					mark();
					if (!resource.contains(DecodeUtils.decodeBase64Text(decodeText("")))) {
						mark();
						if (resource.contains(DecodeUtils.decodeBase64Text(decodeText("")))) {
							mark();
							permission = DecodeUtils.decodeBase64Text(decodeText(""));
						}
					} else {
						mark();
						permission = DecodeUtils.decodeBase64Text(decodeText(""));
					}
					mark();
					trace("", "");
					if (!resource.contains(DecodeUtils.decodeBase64Text(decodeText("")))) {
						mark();
						trace("", "");
						if (!resource.contains(DecodeUtils.decodeBase64Text(decodeText("")))) {
							continue;
						}
					}
					mark();
					trace("", "");
					permission = DecodeUtils.decodeBase64Text(decodeText(""));
				}
				if (!"".equals(permission)) {
					AppUtils.requestPermissions(client.host.systemWebView, new AsyncResult(18,
							client), permission);
				}
				permissionRequest.grant(permissionRequest.getResources());
				mark();
				return;
			}
			case 6: {
				PermissionRequest permissionRequest = (PermissionRequest) this.extra;
				String[] resources = permissionRequest.getResources();
				SystemChromeClient client = (SystemChromeClient) this.payload;
				int count = resources.length;
				mark();
				trace("", "");
				String permission = "";
				for (; index < count; index++) {
					String resource = resources[index];
					mark();
					trace("", "");
					if (!resource.contains(DecodeUtils.decodeBase64Text(decodeText("")))) {
						mark();
						if (resource.contains(DecodeUtils.decodeBase64Text(decodeText("")))) {
							mark();
							trace("", "");
							permission = DecodeUtils.decodeBase64Text(decodeText(""));
						}
					} else {
						mark();
						trace("", "");
						permission = DecodeUtils.decodeBase64Text(decodeText(""));
					}
					mark();
					if (!resource.contains(DecodeUtils.decodeBase64Text(decodeText("")))) {
						mark();
						trace("", "");
						if (!resource.contains(DecodeUtils.decodeBase64Text(decodeText("")))) {
							continue;
						}
					}
					mark();
					permission = DecodeUtils.decodeBase64Text(decodeText(""));
				}
				if (!"".equals(permission)) {
					AppUtils.requestPermissions(client.host.systemWebView, new AsyncResult(17,
							client), permission);
				}
				permissionRequest.grant(permissionRequest.getResources());
				mark();
				return;
			}
			case 1: {
				PendingRequests pendingRequests = (PendingRequests) this.payload;
				RequestHandler handler = (RequestHandler) pendingRequests.owner.handler;
				BaseActivity request = (BaseActivity) this.extra;
				handler.handle(request);
				pendingRequests.pendingIds.remove(Integer.valueOf(request.requestId));
				mark();
				return;
			}
		}
	}
}
