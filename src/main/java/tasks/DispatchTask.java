/*
 * Runs one deferred action chosen by the integer kind, using payload and extra as the objects that
 * action needs. The kinds show a toast, load or hand off a URL, pass a result to a callback,
 * announce a saved file and show a dialog about it, and answer a page's permission request. Each
 * case casts payload and extra to the types it expects, so the creator must pair the kind with
 * matching objects or the cast fails. Kinds 4 and 5 can post a follow-up worker.DispatchTask to
 * the activity's main handler, and the file dialog's positive listener gets this task back.
 */
package tasks;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.webkit.PermissionRequest;
import android.widget.Toast;

import app.webview.DecodeUtils;
import app.webview.BrowserActivity;

import java.io.File;

import async.AsyncResult;

import app.ui.DialogButtonListener;
import app.ui.DownloadDialogListener;
import app.ui.DownloadListenerImpl;

import app.browser.BrowserChromeClient;
import browser.SystemChromeClient;

import dialog.DialogParams;

import alert.DialogBuilder;

import app.async.ResultCallback;

import app.AppUtils;

/**
 * Runs one of several deferred actions, selected by {@code kind}, on the
 * objects passed in as {@code payload} and {@code extra}.
 */
public final class DispatchTask implements Runnable {
	/**
	 * Selects the case in run; a value with no matching case makes run do nothing.
	 */
	public final int kind;
	/**
	 * Main object for the chosen kind, such as a message, a file, a browser activity or a chrome
	 * client.
	 */
	public final Object payload;
	/**
	 * Second object for the chosen kind, such as a Context, a URL, a callback or a permission
	 * request.
	 */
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

	/**
	 * Decodes an encoded string literal; returns the input unchanged if it cannot be decoded.
	 */
	public static String decodeText(String encoded) {
		String text;
		try {
			// Flag 0 is Base64.DEFAULT; bad input throws and is caught below.
			String decoded = new String(Base64.decode(encoded, 0));
			mark();
			text = decoded.split("")[1];
		} catch (Exception exception) {
			mark();
			// Any decoding or indexing failure returns the argument as is, so callers always get a
			// non-null string for non-null input.
			return encoded;
		}
		mark();
		trace("\\'", "\\'");
		mark();
		trace("'", "'");
		// Turns backslash-escaped single quotes into plain ones.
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
		// Loop counter shared by the permission cases; it starts at 0 and is only advanced inside
		// one case per run.
		int index = 0;
		switch (kind) {
			case 9: {
				// Assumes extra is a Context and payload a String.
				Toast.makeText((Context) this.extra, (String) this.payload, Toast.LENGTH_LONG).show();
				mark();
				return;
			}
			case 8: {
				File file = (File) this.payload;
				Uri uri = Uri.fromFile(file);
				mark();
				trace("", "");
				// The action string is resolved at run time, and the file's Uri is the intent
				// data.
				Intent intent = new Intent(DecodeUtils.decodeBase64Text(decodeText("")), uri);
				final Context context = (Context) this.extra;
				context.sendBroadcast(intent);
				DialogBuilder alertDialogBuilder = new DialogBuilder(context);
				DialogParams params = alertDialogBuilder.params;
				params.title = params.context.getText(2131492933);
				// The message string resource is a format pattern that receives the file.
				params.message = String.format(context.getString(2131492916), new Object[]{file});
				DialogButtonListener buttonListener = new DialogButtonListener(5);
				params.negativeText = params.context.getText(2131492909);
				params.negativeListener = buttonListener;
				// Gets this task so that the positive button can reach the file and context held
				// here.
				DownloadDialogListener clickListener = new DownloadDialogListener(1, this);
				params.positiveText = params.context.getText(2131492911);
				params.positiveListener = clickListener;
				Dialog dialog = alertDialogBuilder.create();
				// A non-cancelable dialog closes only through one of its two buttons.
				dialog.setCancelable(false);
				dialog.show();
				mark();
				return;
			}
			case 11: {
				((ResultCallback) this.extra).onResult(this.payload);
				mark();
				return;
			}
			case 3: {
				((BrowserActivity) this.payload).loadUrl((String) this.extra);
				mark();
				return;
			}
			case 4: {
				AsyncResult downloadListener = (AsyncResult) this.payload;
				BrowserActivity activity = (BrowserActivity) downloadListener.owner;
				// When the activity does not handle the URL itself, a kind 10 follow-up carrying
				// this task goes to the main thread.
				if (!activity.handleUrl(activity.currentActivity, (String) this.extra)) {
					((BrowserActivity) downloadListener.owner).mainHandler.post(new worker.DispatchTask(10, this));
				}
				mark();
				return;
			}
			case 5: {
				DownloadListenerImpl downloadListener = (DownloadListenerImpl) this.payload;
				BrowserActivity browserActivity = downloadListener.activity;
				if (!browserActivity.handleUrl(browserActivity.currentActivity, (String) this.extra)) {
					// Same as the case above, but the activity comes from a download listener and
					// the follow-up kind is 11.
					downloadListener.activity.mainHandler.post(new worker.DispatchTask(11, this));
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
				// For each resource, a match on either of the later two checks overrides the
				// earlier choice. Across resources the last assignment wins. With no resources the
				// permission stays empty.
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
				// A request is made only when some resource mapped to a permission; 18 tags the
				// callback result for this client.
				if (!"".equals(permission)) {
					AppUtils.requestPermissions(client.host.activity, new AsyncResult(18,
							client), permission);
				}
				// Granted only while the app holds the permission the page asks for
				if (!"".equals(permission) && !AppUtils.hasPermissions(client.host.activity, new String[]{permission})) {
					permissionRequest.deny();
					mark();
					return;
				}
				// Reached when no permission was mapped or the mapped one is already held, and
				// grants every requested resource.
				permissionRequest.grant(permissionRequest.getResources());
				mark();
				return;
			}
			case 6: {
				// Same flow as the case above, but for the platform WebView's request type and
				// with callback tag 17.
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
				// Requests the mapped permission from the host activity; an empty choice skips the
				// request.
				if (!"".equals(permission)) {
					AppUtils.requestPermissions(client.host.activity, new AsyncResult(17,
							client), permission);
				}
				// Granted only while the app holds the permission the page asks for
				if (!"".equals(permission) && !AppUtils.hasPermissions(client.host.activity, new String[]{permission})) {
					permissionRequest.deny();
					mark();
					return;
				}
				// Grants all requested resources, including the case where none mapped to a
				// permission.
				permissionRequest.grant(permissionRequest.getResources());
				mark();
				return;
			}
		}
	}
}
