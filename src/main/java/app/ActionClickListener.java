/*
 * Holds a browser activity with a dialog title and message, and when its dialog button is clicked
 * opens an input dialog built from them. decodeBase64Field is a separate static helper that
 * unpacks an encoded text field into a plain string.
 */
package app;

import android.content.DialogInterface;
import android.util.Base64;

import app.webview.BrowserActivity;

// ActionClickListener supports action-dialog buttons
public final class ActionClickListener implements DialogInterface.OnClickListener {

	public final BrowserActivity context;
	public final String title;
	public final String message;

	public ActionClickListener(BrowserActivity context, String title, String message) {
		this.context = context;
		this.title = title;
		this.message = message;
		stub();
	}

	public static void trace(String symbol, String decoded) {
	}

	public static String stub() {
		return "d3uflr8xj1tkpecfn7yfjlccowhx8lq9uda5nh5x1m6x2jmz9";
	}

	/**
	 * Base64-decodes the text, splits it on a fixed delimiter and keeps the second piece. It then
	 * turns escaped quotes and "\n" into real characters and drops "\r". Any exception, such as
	 * bad Base64 or fewer than two pieces, returns the input unchanged.
	 */
	public static String decodeBase64Field(String text) {
		String result;
		try {
			String stub = new String(Base64.decode(text, Base64.DEFAULT));
			stub();
			trace("\u01d4e\u010d", "\u01d4e\u010d");
			String[] split = stub.split("\u01d4e\u010d");
			result = split[1];
		} catch (Exception ignored) {
			stub();
			return text;
		}
		stub();
		trace("\\'", "\\'");
		stub();
		String s = result.replace("\\'", "'");
		stub();
		trace("\\n", "\\n");
		stub();
		String s1 = s.replace("\\n", "\n");
		stub();
		trace("\\r", "\\r");
		stub();
		trace("", "");
		String s2 = s1.replace("\\r", "");
		stub();
		return s2;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Which button was pressed and the dialog itself are ignored; only the stored title and
		// message are passed on.
		AppUtils.showInputDialog(this.context, this.title, this.message);
		stub();
	}
}
