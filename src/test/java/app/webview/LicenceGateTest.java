/*
 * Runs the browser activity with the notice gate on, pointed at a LicenceServer started on a free
 * port, and checks the code dialog. The dialog cannot be cancelled, shows the device id, refuses a
 * code after a waiting dialog, and treats a server that never answers as a refusal once
 * CodeDialogListener.timeoutMillis runs out. Cancelling it leads to a notice whose negative button
 * exits with status 0. enterCode is shared by both refusal tests, and stop restores the timeout
 * and stops the server.
 */
package app.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.security.Permission;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.CodeDialogListener;
import config.AppSettings;
import licence.LicenceServer;

/** The gate as the app ships it: on, asking the licence server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LicenceGateTest {

    private HttpServer licenceServer;

    @Before
    public void startLicenceServer() throws Exception {
        licenceServer = LicenceServer.start(0);
        AppSettings.noticeEnabled = true;
        // The URL is built from the port the server was actually given.
        AppSettings.noticeUrl = "http://localhost:" + licenceServer.getAddress().getPort() + "/check";
    }

    @After
    public void stop() {
        licenceServer.stop(0);
        // timeoutMillis is static, so a test's shortened timeout must not carry over into later
        // tests.
        CodeDialogListener.timeoutMillis = 10000;
    }

    private BrowserActivity start() {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    // Presses OK on the code dialog with a code: the app waits behind a dialog until the refusal
    private void enterCode(BrowserActivity activity, AlertDialog codeDialog) throws Exception {
        ((EditText) ((LinearLayout) shadowOf(codeDialog).getView()).getChildAt(4)).setText("ANY-CODE-123");
        // The code field is the layout's fifth child; the device id sits in the third.
        codeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A local server may answer before this looks: find the waiting dialog among those shown
        AlertDialog waiting = (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof AlertDialog
                && activity.getString(R.string.code_checking).equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))).findFirst().get();
        // The waiting dialog cannot be dismissed by the user while the check runs.
        assertFalse(shadowOf(waiting).isCancelable());
        // Polls for up to 5 seconds, idling the looper so the answer posted from the check's
        // thread is delivered.
        long end = System.currentTimeMillis() + 5000;
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(waiting.isShowing());
        assertEquals(activity.getString(R.string.code_refused), ShadowToast.getTextOfLatestToast());
        // After a refusal the waiting dialog is gone and a fresh code dialog, a different
        // instance, is showing.
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(waiting, again);
        assertTrue(again.isShowing());
        assertFalse(activity.getPreferences(0).contains(DecodeUtils.decodeBase64Text(BrowserActivity.decodeBase64(""))));
    }

    @Test
    public void aCodeTheServerRefusesKeepsTheAppBehindTheCodeDialog() throws Exception {
        BrowserActivity activity = start();
        AlertDialog codeDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(codeDialog.isShowing());
        assertFalse(shadowOf(codeDialog).isCancelable());
        LinearLayout fields = (LinearLayout) shadowOf(codeDialog).getView();
        assertEquals(app.AppUtils.getDeviceId(activity), ((EditText) fields.getChildAt(2)).getText().toString());
        enterCode(activity, codeDialog);
    }

    @Test
    public void aServerThatDoesNotAnswerInTimeIsARefusal() throws Exception {
        // This socket accepts connections but never answers, so the request hangs until the 300 ms
        // timeout makes it a refusal.
        ServerSocket silent = new ServerSocket(0);
        try {
            AppSettings.noticeUrl = "http://localhost:" + silent.getLocalPort() + "/check";
            CodeDialogListener.timeoutMillis = 300;
            BrowserActivity activity = start();
            enterCode(activity, ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            silent.close();
        }
    }

    @Test
    public void cancelOnTheCodeDialogEndsTheApp() {
        start();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        assertFalse(shadowOf(notice).isCancelable());

        // -1 marks that no exit was attempted, so the later assert can tell that apart from status
        // 0.
        AtomicInteger exitStatus = new AtomicInteger(-1);
        SecurityManager previous = System.getSecurityManager();
        // checkPermission allows everything, including putting the previous manager back;
        // checkExit records the status and throws, so System.exit does not end the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus.set(status);
                throw new SecurityException("exit");
            }
        });
        // The SecurityException thrown for the exit escapes from the click or the idle and is
        // caught below; the previous manager is restored in every case.
        try {
            notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(previous);
        }
        assertEquals(0, exitStatus.get());
        // The notice is dismissed as part of handling that button.
        assertFalse(notice.isShowing());
    }
}
