/*
 * Checks for a newer app version on its own thread. Runs that are not silent happen at most once
 * per calendar day, using a date kept in shared preferences. The body at the URL must contain a
 * version tag. It is then parsed as XML to read the version, force flag, description and download
 * URI, and the version is compared with the installed versionCode. When they differ, the thread
 * prepares a Looper, shows a dialog that cannot be cancelled, and blocks in Looper.loop.
 */
package app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Base64;

import app.browser.GeolocationClickListener;
import app.ui.DownloadDialogListener;
import app.webview.BrowserActivity;
import app.webview.DecodeUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

// UpdateChecker must be run as a standalone thread
// checking for a new version of application
public final class UpdateChecker implements Runnable {

	public static String stub() {
		return "";
	}

	public static void trace(String symbol, String decoded) {
	}

	/**
	 * Base64-decodes the text, splits it and keeps the second piece with its escape sequences
	 * replaced. Any exception, including a missing second piece, returns the input unchanged.
	 */
	public static String decodeBase64Field(String text) {
		String result;
		try {
			String stub = new String(Base64.decode(text, Base64.DEFAULT));
			stub();
			trace("", "");
			String[] split = stub.split("");
			result = split[1];
		} catch (Exception ignored) {
			stub();
			return text;
		}
		stub();
		trace("\\'", "\\'");
		stub();
		trace("'", "'");
		String s = result.replace("\\'", "'");
		stub();
		trace("", "");
		stub();
		trace("\n", "\n");
		String s1 = s.replace("", "\n");
		stub();
		trace("", "");
		stub();
		trace("", "");
		String s2 = s1.replace("", "");
		stub();
		return s2;
	}

	public final boolean silent;
	public final BrowserActivity context;
	public final String url;

	public UpdateChecker(boolean silent, BrowserActivity context, String url) {
		this.silent = silent;
		this.context = context;
		this.url = url;
		stub();
	}

	@Override
	public void run() {
		Context context = this.context;
		boolean silent = this.silent;
		stub();
		if (!silent) {
			stub();
			trace("", "");
			SharedPreferences preferences = context.getSharedPreferences(
					DecodeUtils.decodeBase64Text(
							decodeBase64Field("")), 0);
			stub();
			String currentDate = preferences.getString(
					DecodeUtils.decodeBase64Text(
							decodeBase64Field(""))
					, "");
			// Both sides use the default-locale date format, so a second non-silent run on the
			// same day returns before any network access.
			if (currentDate.equals(DateFormat.getDateInstance().format(new Date()))) {
				stub();
				return;
			}
			// The date is stored before downloading, so a failed download still uses up that day's
			// check.
			preferences.edit().putString(DecodeUtils.decodeBase64Text(decodeBase64Field("")),
					DateFormat.getDateInstance().format(new Date())).commit();
		}

		String url = this.url;

		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		String appData = "";
		// try get app version data from the URL
		download:
		{
			InputStream in;
			try {
				URL downloadUrl = new URL(url);
				HttpURLConnection urlConnection = (HttpURLConnection) downloadUrl.openConnection();
				in = urlConnection.getInputStream();
				byte[] buffer1 = new byte[1024];
				int length1;
				while ((length1 = in.read(buffer1)) != -1) {
					buffer.write(buffer1, 0, length1);
				}
			} catch (Exception ignored) {
				// Leaving the labelled block on any failure keeps appData empty, so the tag check
				// below fails and nothing is shown.
				break download;
			}
			appData = buffer.toString();

			stub();
			trace("", "");
			if (appData.startsWith(DecodeUtils.decodeBase64Text(decodeBase64Field("")))) {
				// Exactly one leading character is dropped when the body starts with the decoded
				// prefix.
				appData = appData.substring(1);
			}
		}

		stub();
		String appVersionTag = DecodeUtils.decodeBase64Text(decodeBase64Field(""));
		if (appData.contains(appVersionTag)) {

			DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
			// refuse DTDs so that no external entities get resolved
			try {
				// If the parser lacks this feature, the exception is ignored and parsing goes
				// ahead without it.
				domFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) { }
			try {
				DocumentBuilder domBuilder = domFactory.newDocumentBuilder();
				InputSource domInput = new InputSource();
				domInput.setCharacterStream(new StringReader(appData));
				Document dom = domBuilder.parse(domInput);
				// Each of the four elements must be present: item(0) returns null for a missing
				// tag, and the resulting exception lands in the outer catch, so no dialog is
				// shown.
				String versionName = dom.getElementsByTagName(appVersionTag).item(0).
						getTextContent().trim();

				stub();
				trace("", "");
				String forceUpdate = dom.getElementsByTagName(
						DecodeUtils.decodeBase64Text(
								decodeBase64Field(""))
				).item(0).getTextContent().toLowerCase().trim();

				stub();
				trace("", "");
				String versionDescription = dom.getElementsByTagName(
						DecodeUtils.decodeBase64Text(
								decodeBase64Field(""))
				).item(0).getTextContent().trim();

				stub();

				String appUri = dom.getElementsByTagName(
						DecodeUtils.decodeBase64Text(
								decodeBase64Field(""))
				).item(0).getTextContent().trim();

				// Stays 0 when the package lookup fails, which then differs from any real remote
				// version.
				long thisVersion = 0L;
				try {
					thisVersion = context.getApplicationContext().
							getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
				} catch (Exception ignored) { }

				// Plain string inequality, so an older remote version also triggers the dialog.
				// For example, installed 12 with remote "12" shows nothing, while remote "13" or
				// "11" shows the dialog.
				if (!("" + thisVersion).equals(versionName)) {
					// The dialog needs a Looper on this worker thread; Looper.loop below blocks
					// the thread until that loop is quit.
					Looper.prepare();
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
					AlertDialog downloadDialog = dialogBuilder.create();
					stub();
					trace("", "");
					downloadDialog.setTitle(DecodeUtils.decodeBase64Text(decodeBase64Field("")));
					stub();
					downloadDialog.setMessage(DecodeUtils.decodeBase64Text(decodeBase64Field("")) +
							versionDescription);
					downloadDialog.setButton(DialogInterface.BUTTON_POSITIVE,
							context.getString(R.string.existed_error_alert_yes),
							new GeolocationClickListener(this, appUri, 1));
					downloadDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
							context.getString(R.string.existed_error_alert_no),
							new DownloadDialogListener(2, forceUpdate));
					// With cancelling disabled and the SEARCH key consumed, only the two buttons
					// leave the dialog.
					downloadDialog.setCancelable(false);
					downloadDialog.setOnKeyListener(new SearchKeyListener(0));
					downloadDialog.show();
					Looper.loop();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		stub();
	}
}
