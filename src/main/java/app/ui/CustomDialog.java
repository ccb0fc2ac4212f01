/*
 * Builds a confirmation dialog that cannot be cancelled, with an HTML title, a plain message and
 * two text buttons, all filled from public fields that callers set before the first show, because
 * onCreate reads them once. The constructor sizes the window from a dimension resource. Button
 * clicks go through ButtonClickListener, which calls positiveListener or negativeListener and then
 * dismiss. show is skipped for a finishing or destroyed host activity, dismiss swallows its own
 * failures, and errors during construction are reported through a separate AlertDialog.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public final class CustomDialog extends Dialog {

    public DialogInterface.OnClickListener negativeListener;
    public DialogInterface.OnClickListener positiveListener;
    public Activity activity;
    public String negativeText;
    public String positiveText;
    public int dialogWidth;
    public int dialogHeight;
    public String bodyText;
    public String htmlMessage;

    public CustomDialog(Activity activity) {
        super(activity, 2131558753);
        dialogWidth = 0;
        dialogHeight = 300;
        bodyText = null;
        htmlMessage = null;
        negativeText = null;
        positiveText = null;
        negativeListener = null;
        positiveListener = null;
        // Setup failures are caught and shown in an error dialog, leaving any field not yet
        // reached at the defaults above (width 0, height 300).
        try {
            this.activity = activity;

            activity.getResources();

            Window window = getWindow();
            
            dialogWidth = activity.getResources().getDimensionPixelSize(2131099761);
            // Width is a fixed pixel size while height wraps content; onCreate reuses this pair as
            // the content view's layout params.
            dialogHeight = WindowManager.LayoutParams.WRAP_CONTENT;
            
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = dialogWidth;
            lp.height = dialogHeight;
            window.setAttributes(lp);

            // Neither the back key nor outside taps close it, so closing is left to the button
            // handlers.
            setCanceledOnTouchOutside(false);
            setCancelable(false);
        } catch (Exception e) {
            showErrorDialog(activity, e.getLocalizedMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        View view = View.inflate(activity, 2131427368, null);

        TextView okBtn = (TextView) view.findViewById(R.id.confirmationOkButton);
        TextView messageTextView = (TextView) view.findViewById(R.id.confirmationMessage);
        TextView cancelBtn = (TextView) view.findViewById(R.id.confirmationCancelButton);
        TextView titleTextView = (TextView) view.findViewById(R.id.confirmationTitle);

        // The title is rendered from HTML, while bodyText is set as plain text.
        titleTextView.setText(Html.fromHtml(htmlMessage));
        messageTextView.setText(bodyText);

        // Index 0 makes OK the positive button and 1 makes cancel the negative one for
        // ButtonClickListener.
        okBtn.setOnClickListener(new ButtonClickListener(this, 0));
        cancelBtn.setOnClickListener(new ButtonClickListener(this, 1));

        okBtn.setText(positiveText);
        cancelBtn.setText(negativeText);

        addContentView(view, new ViewGroup.LayoutParams(dialogWidth, dialogHeight));
    }

    @Override
    public void show() {
        // With no activity set, as after the second constructor, it shows directly without these
        // checks.
        if (activity != null) {
            if (activity.isFinishing()) {
                return;
            }
            if (activity.isDestroyed()) {
                return;
            }
        }
        super.show();
    }

    @Override
    public void dismiss() {
        // Any exception thrown while dismissing is ignored.
        try {
            super.dismiss();
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows a plain alert with the given message and one button handled by
     * DialogButtonListener(3); a null activity makes it return without showing anything.
     */
    public static void showErrorDialog(Activity parentActivity, String errorMessage) {
        if (parentActivity == null) {
            return;
        }

        AlertDialog dialog = new AlertDialog.Builder(parentActivity)
                .setTitle(parentActivity.getString(2131492921))
                .setMessage(errorMessage)
                .setIcon(2131165310)
                .setPositiveButton(parentActivity.getString(2131492911),
                        new DialogButtonListener(3)).create();

        // Marks the alert as an ordinary application window; unlike CustomDialog, it closes on
        // outside taps.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Skips the window sizing and cancel settings of the other constructor and leaves activity
     * null.
     */
    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
