/*
 * Robolectric tests for shared helpers. They cover LoadTaskRunnable posting a background result to
 * the main looper, MediaUtils.putDownloadName, AppUtils.hasPermissions, and AppUtils.showToast
 * called from a thread with no looper. Tests that rely on static helper state set it to null
 * first, so earlier tests cannot affect them.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.async.ResultCallback;
import app.ui.LoadTaskRunnable;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /**
     * Fills both roles LoadTaskRunnable needs: the work to run and the receiver of its result. An
     * Exception answer is thrown instead of returned.
     */
    static final class Call implements Callable<Object>, ResultCallback {
        final Object answer;
        /**
         * This marker tells a result that was never posted apart from a posted null.
         */
        Object result = "not posted";

        Call(Object answer) {
            this.answer = answer;
        }

        @Override
        public Object call() throws Exception {
            if (answer instanceof Exception) {
                throw (Exception) answer;
            }
            return answer;
        }

        @Override
        public void onResult(Object result) {
            this.result = result;
        }
    }

    private static Call runInBackground(Object answer) throws Exception {
        Call call = new Call(answer);
        LoadTaskRunnable task = new LoadTaskRunnable();
        task.owner = new Handler(Looper.getMainLooper());
        // The same Call goes into both the activity and url fields, so it supplies the work and
        // also receives the result.
        task.activity = call;
        task.url = call;
        Thread thread = new Thread(task);
        thread.start();
        thread.join();
        // An unchanged result after join shows that the runnable posts to the main looper rather
        // than calling onResult on its own thread; idle() then runs that post.
        assertEquals("not posted", call.result);
        shadowOf(Looper.getMainLooper()).idle();
        return call;
    }

    @Test
    public void backgroundCallPostsItsResultOrNullWhenItThrows() throws Exception {
        assertEquals("done", runInBackground("done").result);
        // A thrown IOException reaches onResult as null rather than escaping the thread.
        assertNull(runInBackground(new java.io.IOException("offline")).result);
    }

    @Test
    public void settingKeepsTheValueAfterTheEqualsSignAndTheFirstValueForAName() {
        MediaUtils.downloadNames = null;
        // The stored name is the text after "filename=" without its quotes. A second call for the
        // same URL keeps the first name, and a header with no "=" is stored whole.
        MediaUtils.putDownloadName("http://host/get?id=7", "[attachment; filename=\"report.pdf\"]");
        MediaUtils.putDownloadName("http://host/get?id=7", "[attachment; filename=\"other.pdf\"]");
        MediaUtils.putDownloadName("http://host/plain", "[inline]");
        assertEquals("report.pdf", MediaUtils.downloadNames.get("http://host/get?id=7"));
        assertEquals("[inline]", MediaUtils.downloadNames.get("http://host/plain"));
    }

    @Test
    public void hasPermissionsIsTrueOnlyWhenEveryNamedPermissionIsHeld() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        assertFalse(AppUtils.hasPermissions(app, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}));
        // Empty and null names are skipped, but at least one real name must be granted: a list
        // holding only empty and null entries gives false, and so does a null context.
        assertFalse(AppUtils.hasPermissions(app, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, "", null}));
        assertTrue(AppUtils.hasPermissions(app, new String[]{"", Manifest.permission.CAMERA, null}));
        assertFalse(AppUtils.hasPermissions(app, new String[]{"", null}));
        assertFalse(AppUtils.hasPermissions(null, new String[]{Manifest.permission.CAMERA}));
    }

    @Test
    public void aToastFromAThreadWithoutALooperShowsOnTheMainThreadAndTheThreadEnds() throws Exception {
        AppUtils.toast = null;
        // The worker has no Looper, so the test passes only if showToast returns without blocking
        // and the toast appears once the main looper runs.
        Thread worker = new Thread(() -> AppUtils.showToast(RuntimeEnvironment.getApplication(), "saved"));
        worker.start();
        worker.join(5000);
        assertFalse(worker.isAlive());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }
}
