package app;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import tasks.DispatchTask;

import java.util.HashMap;

// MediaUtils contains media file extensions and the file names that downloads were offered under
public abstract class MediaUtils {

	public static int counter;

	public static HashMap downloadNames;

	public final static String[] IMAGE_EXTENSIONS = {
			".bmp", ".gif", ".jpeg", ".jpg", ".png"
	};

	public final static String[] VIDEO_EXTENSIONS = {
			".mp3", ".3gp", ".avi", ".m3u", ".m4a", ".m4b", ".m4p", ".m4u",
			".m4v", ".mov", ".mp2", ".mp3", ".mpc", ".mpe", ".mpeg", ".mpg",
			".mpg4", ".rmvb"
	};

	// stores the file name a download is offered under, keeping the value after "=" if present
	public static void putDownloadName(String name, String value) {
		if (downloadNames == null) {
			downloadNames = new HashMap();
		}
		if (downloadNames.containsKey(name)) {
			return;
		}
		if (value != null && value.contains("=")) {
			String[] parts = value.split("=");
			if (parts != null && parts.length >= 2) {
				String url = parts[1].replace("\"", "").replace("]", "");
				downloadNames.put(name, url);
			}
		} else {
			downloadNames.put(name, value);
		}
	}

	// helper method showing a message on the screen
	public static void showMessage(Context context, String message) {
		if (context instanceof Activity) {
			((Activity) context).runOnUiThread(
					new DispatchTask(context, message,
							9, false));
		} else {
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}
	}
}
