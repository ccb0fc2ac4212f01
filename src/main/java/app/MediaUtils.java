package app;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import tasks.DispatchTask;

import java.util.HashMap;

// MediaUtils contains media file extensions and a key/value settings store
public abstract class MediaUtils {

	public static int counter;

	public static HashMap settings;

	public final static String[] IMAGE_EXTENSIONS = {
			".bmp", ".gif", ".jpeg", ".jpg", ".png"
	};

	public final static String[] VIDEO_EXTENSIONS = {
			".mp3", ".3gp", ".avi", ".m3u", ".m4a", ".m4b", ".m4p", ".m4u",
			".m4v", ".mov", ".mp2", ".mp3", ".mpc", ".mpe", ".mpeg", ".mpg",
			".mpg4", ".rmvb"
	};

	// puts data to the settings storage, keeping the value after "=" if present
	public static void putSetting(String name, String value) {
		if (settings == null) {
			settings = new HashMap();
		}
		if (settings.containsKey(name)) {
			return;
		}
		if (value != null && value.contains("=")) {
			String[] parts = value.split("=");
			if (parts != null && parts.length >= 2) {
				String url = parts[1].replace("\"", "").replace("]", "");
				settings.put(name, url);
			}
		} else {
			settings.put(name, value);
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
