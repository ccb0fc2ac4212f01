/*
 * Runs the app's launcher activity under Robolectric and reports what it shows instead of
 * asserting. It finds the launcher component through the package manager, sets the activity up and
 * runs four seconds of main-looper work. It then prints the loaded URL, every visible text and
 * button label, and those of any dialog still showing. Finally it lays the window out at 480x800,
 * draws it into a bitmap and writes target/screen.png.
 */
package app.webview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app here (README): the manifest's launcher activity under Robolectric, its main
 * looper run; prints the URL the web view loaded, the visible texts and those of the dialogs over
 * the window, saves target/screen.png (the window alone).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("app.webview");
        // Resolving MAIN plus LAUNCHER through the package manager finds the launcher activity
        // from the manifest, so no class name is fixed here.
        ComponentName component = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launcher, 0).activityInfo.getComponentName();
        // The class is loaded by name and taken through setup(), with the intent carrying the
        // resolved component as a real launch would.
        Activity activity = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(component.getClassName()).asSubclass(Activity.class), new Intent(launcher).setComponent(component)).setup().get();
        // idleFor also runs delayed work due within four seconds, not only what is already queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        BrowserActivity browser = (BrowserActivity) activity;
        // When webContainer is a CustomWebView the page is the X5 wrapper's inner view; otherwise
        // it is the system WebView.
        WebView inner = browser.webContainer instanceof app.webview.widget.CustomWebView
                ? (WebView) browser.x5WebView.getView() : browser.nativeWebView;
        System.out.println("Loaded URL: " + shadowOf(inner).getLastLoadedUrl());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The loop can also see dialogs that were shown earlier, so only those still showing are
        // printed.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("Dialog over the window:");
                printTexts(dialog.getWindow().getDecorView());
            }
        }
        // Measuring and laying out at exactly 480x800 gives the view tree the same size as the
        // bitmap it is drawn into; dialogs are not part of this drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen saved to target/screen.png");
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons print even when their text is empty, other TextViews print only when not empty,
        // and any other view with a content description is printed as a button.
        if (view instanceof Button) {
            System.out.println("Button: " + ((Button) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println("Button: " + view.getContentDescription());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
