/*
 * The (value, kind, activity) constructor only reorders its arguments and makes the activity the
 * owner, which fits kind 2. Each kind casts owner to a fixed type when the button is clicked, so
 * an owner of the wrong type for its kind throws ClassCastException only at that point.
 */
package app.browser;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.GeolocationPermissions;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

import app.UpdateChecker;
import app.webview.BrowserActivity;

/**
 * Kind 0 allows the origin's geolocation (owner: the X5 or system callback); 1 opens the update
 * link (owner: the UpdateChecker); 2 opens the startup link.
 */
public final class GeolocationClickListener implements DialogInterface.OnClickListener {

    public final Object owner;
    public final String value;
    public final int kind;

    public GeolocationClickListener(Object owner, String value, int kind) {
        this.owner = owner;
        this.value = value;
        this.kind = kind;
    }

    public GeolocationClickListener(String value, int kind, BrowserActivity activity) {
        this(activity, value, kind);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                // The X5 and platform callback types are unrelated, so instanceof picks the cast.
                // invoke(origin, true, false) allows this request without remembering the choice.
                if (owner instanceof GeolocationPermissionsCallback) {
                    ((GeolocationPermissionsCallback) owner).invoke(value, true, false);
                } else {
                    ((GeolocationPermissions.Callback) owner).invoke(value, true, false);
                }
                break;
            case 1:
                // The update link opens with the UpdateChecker's own context.
                openLink(((UpdateChecker) owner).context);
                break;
            default:
                openLink((Context) owner);
                break;
        }
    }

    private void openLink(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
        // NEW_TASK is needed because the context may not be an Activity, such as the
        // UpdateChecker's context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
