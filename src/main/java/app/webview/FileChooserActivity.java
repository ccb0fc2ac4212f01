package app.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.tencent.smtt.sdk.ValueCallback;

import app.webview.widget.CustomWebView;

import app.ui.WebChooserClient;

/**
 * Hosts a CustomWebView whose chrome client gets this activity; a file picked in the system
 * chooser goes back to the page through filePathCallback.
 */
public class FileChooserActivity extends Activity {

	public CustomWebView webView;
	/**
	 * Cleared after one delivery, so each request is answered at most once.
	 */
	public ValueCallback filePathCallback;
	/**
	 * The older chooser's callback, which takes one Uri; also cleared after one delivery.
	 */
	public ValueCallback uploadMessage;

	public FileChooserActivity() {
		getChooserToken();
	}

	public static String getChooserToken() {
		return "ek7cttxtkchkrbwnpjvasnzf";
	}

	// Base64-decodes the text, keeps the part after the delimiter and unescapes quotes and line breaks
	public static String decodeBase64TextShort(String encoded) {
		String decoded = encoded;
		try {
			decoded = new String(Base64.decode(encoded, 0));
			getChooserToken();
			ignore("\u01d8a\u0107", "\u01d8a\u0107");
			// Index 1 is the text between the first and any second delimiter. With no delimiter
			// the split has one element, the index throws, and the input is returned unchanged.
			decoded = decoded.split("\u01d8a\u0107")[1];
		} catch (Exception e) {
			getChooserToken();
			return encoded;
		}

		getChooserToken();
		getChooserToken();
		decoded = decoded.replace("\\'", "'");
		getChooserToken();
		getChooserToken();
		decoded = decoded.replace("\\n", "\n");
		getChooserToken();
		ignore("\\r", "\\r");
		getChooserToken();
		ignore("", "");
		decoded = decoded.replace("\\r", "");
		getChooserToken();
		return decoded;
	}

	// Intentionally empty.
	public static void ignore(String value, String other) {}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.webview);

		webView = (CustomWebView) findViewById(R.id.webview);

		webView.setWebChromeClient(new WebChooserClient(this));

		getChooserToken();
		ignore("w7pkxI/HmGHEh3hhdkR1c1NGdzdySGxzU0RabWxzWlRvdkx5OWhibVJ5YjJsa1gyRnpjMlYwTDNkbFluQmhaMlV2Wm1sc1pVTm9iMjl6WlhJdWFIUnRiTU82eDViRWcyUmt4SWM9x5hhxIfHmsO6xI8=",
				"w7pkxI/HmGHEh3hhdkR1c1NGdzdySGxzU0RabWxzWlRvdkx5OWhibVJ5YjJsa1gyRnpjMlYwTDNkbFluQmhaMlV2Wm1sc1pVTm9iMjl6WlhJdWFIUnRiTU82eDViRWcyUmt4SWM9x5hhxIfHmsO6xI8=");
		// Two layers: this class strips its own delimiter, then DecodeUtils strips another. A
		// layer that fails passes its input on as it is.
		webView.loadUrl(DecodeUtils.decodeBase64Text(decodeBase64TextShort("w7pkxI/HmGHEh3hhdkR1c1NGdzdySGxzU0RabWxzWlRvdkx5OWhibVJ5YjJsa1gyRnpjMlYwTDNkbFluQmhaMlV2Wm1sc1pVTm9iMjl6WlhJdWFIUnRiTU82eDViRWcyUmt4SWM9x5hhxIfHmsO6xI8=")));
		getChooserToken();
    }

	/**
	 * Static, so the caller passes the activity that will receive the result.
	 */
	public static void openFileChooser(final FileChooserActivity activity) {
        getChooserToken();
        final String type = "*/*";
        final Intent intent = new Intent(DecodeUtils.decodeBase64Text(decodeBase64TextShort("x5jDucSJx5hhxId4NWpIbHNTVHc3ckhsc1NEWVc1a2NtOXBaQzVwYm5SbGJuUXVZV04wYVc5dUxrZEZWRjlEVDA1VVJVNVV3N3JIbHNTRDdwK0l4NXpFbFE9PceYYcSHx5Tun4jEiQ==")));
        getChooserToken();
        intent.addCategory(DecodeUtils.decodeBase64Text(decodeBase64TextShort("YWXEi8eYYcSHWWNlYXhJSER1c2VXeElOaGJtUnliMmxrTG1sdWRHVnVkQzVqWVhSbFoyOXllUzVQVUVWT1FVSk1SY082eDViRWc4ZVV4NWpFZ3c9PceYYcSHx5jHmMSL")));
        getChooserToken();
        intent.setType(type);
        getChooserToken();
        ignore("Y2bEjceYYcSHeDViSG1zU0R3N3JIbHNTRGRHVnpkTU82eDViRWcyVm14SVU9x5hhxIdlx5zEjQ==",
                "Y2bEjceYYcSHeDViSG1zU0R3N3JIbHNTRGRHVnpkTU82eDViRWcyVm14SVU9x5hhxIdlx5zEjQ==");
        // Request code 0 must match the check in onActivityResult.
        activity.startActivityForResult(Intent.createChooser(intent, DecodeUtils.decodeBase64Text(decodeBase64TextShort("Y2bEjceYYcSHeDViSG1zU0R3N3JIbHNTRGRHVnpkTU82eDViRWcyVm14SVU9x5hhxIdlx5zEjQ=="))), 0);
        getChooserToken();
	}

	@Override
	public final void onDestroy() {

		// webView is still null if the activity is destroyed before onCreate assigns it.
		if (webView != null) {
			webView.destroy();
		}
		super.onDestroy();
		getChooserToken();
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancel answers the waiting callback with null, so the page can ask again.
		if (resultCode == RESULT_OK) {
			if (requestCode == 0) {
				if (filePathCallback != null) {
					Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
					// Always a one-element array; the element is null when the result carries no
					// data.
					filePathCallback.onReceiveValue(new Uri[] { result });
					filePathCallback = null;
				}
				if (uploadMessage != null) {
					uploadMessage.onReceiveValue(data == null ? null : data.getData());
					uploadMessage = null;
				}
			}
		} else if (requestCode == 0) {
			if (filePathCallback != null) {
				filePathCallback.onReceiveValue(null);
				filePathCallback = null;
			}
			if (uploadMessage != null) {
				uploadMessage.onReceiveValue(null);
				uploadMessage = null;
			}
		}
		getChooserToken();
	}
}
