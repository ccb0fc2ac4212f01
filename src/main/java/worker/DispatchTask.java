package worker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.webview.BrowserActivity;
import app.webview.DecodeUtils;
import scanner.activity.FlashlightActivity;

import app.ui.ClickActionListener;
import app.ui.ScrollCheckHandler;
import app.ui.DownloadListenerImpl;

import async.AsyncResult;
import app.AppUtils;
import helper.AppSettings;
import helper.PathUtils;

import common.HybridBinarizer;
import component.BaseComponentActivity;
import drawable.LoadingDrawable;
import pool.ResourcePool;
import qrcode.QRCodeReader;
import queue.QueueEntry;
import refresh.RefreshLayout;
import scan.BitmapLuminanceSource;
import scroll.AutoScroller;
import scroll.ListScroller;
import scroll.ScrollState;
import snapshot.ErrorSnapshot;
import tasks.PayloadTask;
import zxing.BinaryBitmap;
import zxing.ChecksumException;
import zxing.DecodeHintType;
import zxing.FormatException;
import zxing.NotFoundException;
import zxing.Result;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.WeakHashMap;

import view.ViewAnimations;
import view.ViewState;

import widget.OverflowPresenter;
import widget.StateRefreshView;

/**
 * Runnable that performs one of several deferred actions, selected by {@code kind}, on {@code target}.
 */
public final class DispatchTask implements Runnable {

    /**
     * Selects the branch in run(); target must be of the type that branch casts to, or run()
     * throws ClassCastException. Kinds outside 0 to 16, negative ones included, take the Toolbar
     * branch.
     */
    public final int kind;
    public final Object target;

    public DispatchTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
        marker();
    }

    public DispatchTask(QueueEntry payload, int queueKey) {
        // Kind is always 13 here, and queueKey is not stored.
        this.kind = 13;
        this.target = payload;
        marker();
    }

    public static String marker() {
        return "naubhwnyy71qwz379icojol0ffwk0y";
    }

    // Base64-decodes the text, keeps the part after the separator and unescapes quotes and line breaks.
    public static String decodeText(String raw) {
        String encoded;
        try {
            // Flag 0 is Base64.DEFAULT. Any failure, such as invalid Base64 or no separator
            // leaving no element [1], returns raw unchanged.
            String decoded = new String(Base64.decode(raw, 0));
            encoded = decoded.split("\u00f9\ue7c8\u0113")[1];
        } catch (Exception e) {
            return raw;
        }
        // Turns escaped quotes into quotes and escaped newlines into line breaks, and drops
        // escaped carriage returns.
        return encoded.replace("\\'", "'")
                .replace("\\n", "\n")
                .replace("\\r", "");
    }

    // Does nothing.
    public static void checkpoint(String first, String second) {}

    // Runs cleanup until the pool reports -1, waiting between passes for the returned nanoseconds.
    private final void drainDelayed() {
        // Loops until cleanup returns -1. A return of 0 starts the next pass at once, without
        // waiting.
        while (true) {
            long waitNanos = ((ResourcePool) this.target).cleanup(System.nanoTime());
            if (waitNanos == -1L) {
                return;
            }
            if (waitNanos > 0L) {
                // Object.wait takes milliseconds plus a nanosecond rest, so 2,500,000 ns becomes 2
                // ms and 500,000 ns.
                long waitMillis = waitNanos / 1000000L;
                long remainingNanos = waitNanos - 1000000L * waitMillis;
                ResourcePool pool = (ResourcePool) this.target;
                // wait() needs the pool's monitor held, or it throws IllegalMonitorStateException.
                // An interrupt only ends the current wait, and the loop goes on.
                synchronized (pool) {
                    try {
                        ((ResourcePool) this.target).wait(waitMillis, (int) remainingNanos);
                    } catch (InterruptedException e) {}
                }
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        switch (this.kind) {
            default:
                return super.equals(obj);
            case 1:
                // A kind-1 task also equals the runner it wraps, so a lookup by that runner
                // matches the task.
                return super.equals(obj) || obj == ((DownloadTaskRunner) this.target);
        }
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((DeferredAction) this.target).perform();
                return;
            case 1:
                DownloadTaskRunner runner = (DownloadTaskRunner) this.target;
                // Only a runner with status 10 is started. Any other status is reported through
                // submit, and nothing runs.
                if (runner.status != 10) {
                    AppSettings.submit(runner, DecodeUtils.decodeBase64Text(decodeText("x5bDvMSFw7nun4jEk1ltTEVpOE82eDViRWcwaHBaMmdnWTI5dVkzVnljbVZ1ZENCallYVnpaU3dnZEdocGN5QjBZWE5ySUNWa0lIZHBiR3dnYm05MElITjBZWEowTENCaVpXTmhkWE5sSUhSb1pTQnZaaUJ6ZEdGMGRYTWdhWE51WENkMElIUnZUR0YxYm1Ob1VHOXZiRG9nSldURHVzZVd4SU5qeDV6RWl3PT3Due6fiMSTYcWrxIc=")), runner.getKey(), runner.status);
                } else {
                    DownloadRequest request = runner.request;
                    // Throws NullPointerException here if the runner has no request, before any
                    // state changes.
                    request.getClass();
                    ConnectionHandler handler = BaseActivity.instance.getConnectionHandler();
                    try {
                        // If the handler takes the start itself, the runner is left untouched.
                        if (handler.handleStart(request)) {
                            return;
                        }
                        Object lock = runner.lock;
                        synchronized (lock) {
                            // Status is checked again under the runner's lock, because it may have
                            // changed since the first check. Setting 11 inside the same lock means
                            // only one caller moves it on from 10.
                            if (runner.status != 10) {
                                AppSettings.submit(runner, DecodeUtils.decodeBase64Text(decodeText("w7pjxIfDue6fiMSTeDVySGxzU053N3JIbHNTRFNHbG5hQ0JqYjI1amRYSnlaVzUwSUdOaGRYTmxMQ0IwYUdseklIUmhjMnNnSldRZ2QybHNiQ0J1YjNRZ2MzUmhjblFzSUhSb1pTQnpkR0YwZFhNZ1kyRnVYQ2QwSUdGemMybG5iaUIwYnlCMGIwWnBiR1ZFYjNkdWJHOWhaRk5sY25acFkyVXNJR0psWTJGMWMyVWdkR2hsSUhOMFlYUjFjeUJwYzI1Y0ozUWdkRzlNWVhWdVkyaFFiMjlzT2lBbFpNTzZ4NWJFZys2ZmlNTzh4STA9w7nun4jEk2bFq8SJ")), runner.getKey(), runner.status);
                                return;
                            }
                            runner.status = 11;
                        }
                        TaskList taskList = TaskListHolder.instance;
                        taskList.add(request);
                        int id = request.getId();
                        String path = request.path;
                        boolean pathAsDirectory = request.pathAsDirectory;
                        String fileName = request.fileName;
                        String targetPath = null;
                        // A directory path is joined with the file name. A directory with no file
                        // name gives null, and a plain path is used as it is.
                        if (path != null) {
                            if (pathAsDirectory) {
                                if (fileName != null) {
                                    targetPath = PathUtils.join(path, fileName);
                                }
                            } else {
                                targetPath = path;
                            }
                        }
                        // Nothing is started when inspectDownloaded returns true for this id and
                        // path.
                        if (!AppSettings.inspectDownloaded(id, targetPath, false, true)) {
                            AsyncResult asyncResult = DownloadServices.proxy;
                            boolean started = ((ServiceClient) asyncResult.result).startDownload(request.url, request.path, request.pathAsDirectory, request.callbackCount);
                            // Status -2 after the start call is reported, and a download that did
                            // start is stopped again.
                            if (runner.status == -2) {
                                AppSettings.submit(runner, DecodeUtils.decodeBase64Text(decodeText("x5Tun4jEicO57p+IxJN3N2xoeEkvRHVzZVd4SU5JYVdkb0lHTnZibU4xY25KbGJuUWdZMkYxYzJVc0lIUm9hWE1nZEdGemF5QWxaQ0IzYVd4c0lHSmxJSEJoZFhObFpDeGlaV05oZFhObElHOW1JSFJvWlNCemRHRjBkWE1nYVhNZ2NHRjFjMlZrTENCemJ5QjBhR1VnY0dGMWMyVWdZV04wYVc5dUlHMTFjM1FnWW1VZ1lYQndiR2xsWk1PNng1YkVnMkxEdXNTUMO57p+IxJNix5TEiw==")), runner.getKey());
                                if (started) {
                                    asyncResult.stop(runner.getKey());
                                }
                            } else if (!started) {
                                if (!handler.handleStart(request)) {
                                    String errorText = DecodeUtils.decodeBase64Text(decodeText("w7nHnMSLw7nun4jEk3g1cGp4SkhEdXNlV3hJTlBZMk4xY2lCVmJtdHViM2R1SUVWeWNtOXlMQ0IzYUdWdUlISmxjWFZsYzNRZ2RHOGdjM1JoY25RZ2JXRjVZbVVnYzI5dFpTQndjbTlpYkdWdElHbHVJR0pwYm1SbGNpd2diV0Y1WW1VZ2RHaGxJSEJ5YjJObGMzTWdkMkZ6SUd0cGJHeGxaQ0JwYmlCMWJtVjRjR1ZqZEdWa0xzTzZ4NWJFZzJQSG1zU1LDue6fiMSTY8eWxI0="));
                                    ErrorSnapshot errorSnapshot = runner.wrapError(new RuntimeException(errorText));
                                    ArrayList arrayList = taskList.tasks;
                                    // The request is put back into the list if it is missing, so
                                    // that remove() can find it and attach the error.
                                    if (arrayList.isEmpty() || !arrayList.contains(request)) {
                                        handler.markWorking(request);
                                        taskList.add(request);
                                    }
                                    taskList.remove(request, errorSnapshot);
                                }
                            } else {
                                handler.markWorking(request);
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        TaskListHolder.instance.remove(request, runner.wrapError(e));
                    }
                }
                return;
            case 2:
                RefreshLayout refreshLayout = (RefreshLayout) this.target;
                // Status becomes 4 in every case. Completion is only notified when the scroll
                // checker is idle or the layout is not auto-refreshing.
                refreshLayout.status = 4;
                if (!refreshLayout.scrollChecker.running || !refreshLayout.isAutoRefresh()) {
                    refreshLayout.notifyRefreshComplete();
                    return;
                }
                return;
            case 3:
                try {
                    androidx.activity.u3156i_2.ㅒi((BaseComponentActivity) this.target);
                    return;
                } catch (IllegalStateException e) {
                    String message = e.getMessage();
                    // Only an IllegalStateException with this one message is swallowed. Every
                    // other one is rethrown.
                    if (!TextUtils.equals(message, DecodeUtils.decodeBase64Text(decodeText("ZWXEg8O57p+IxJNaR0xFaWNPNng1YkVnME5oYmlCdWIzUWdjR1Z5Wm05eWJTQjBhR2x6SUdGamRHbHZiaUJoWm5SbGNpQnZibE5oZG1WSmJuTjBZVzVqWlZOMFlYUmx3N3JIbHNTRFpNZWN4SWs9w7nun4jEk8Wrw7nEhQ==")))) {
                        throw e;
                    }
                    return;
                }
            case 4:
                ((androidx.fragment.app.u315ei_2) this.target).ㅓi(true);
                return;
            case 5:
                ProcessLifecycleOwner owner = (ProcessLifecycleOwner) this.target;
                int resumedCount = owner.ㅐi;
                LifecycleRegistry registry = owner.ㅔi;
                // ON_PAUSE is dispatched only when owner.ㅐi is 0. ON_STOP then needs owner.ㅏi to
                // be 0 and the flag set here, so a stop never comes before its pause.
                if (resumedCount == 0) {
                    owner.ㅑi = true;
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                }
                if (owner.ㅏi == 0 && owner.ㅑi) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    owner.ㅒi = true;
                    return;
                }
                return;
            case 6:
                drainDelayed();
                return;
            case 7:
                ((ClickActionListener) ((AsyncResult) this.target).result).host.footerView.setVisibility(View.GONE);
                return;
            case 8:
                PtrClassicFrameLayout ptrLayout = ((ScrollCheckHandler) this.target).layout;
                // Time left is ㅞi minus the time elapsed since ㅟi, so 1000 minus 300 elapsed
                // reposts ㅢi in 700 ms. Zero or less finishes at once. Kind 9 repeats the same
                // steps.
                int currentTimeMillis = (int) (ptrLayout.ㅞi - (System.currentTimeMillis() - ptrLayout.ㅟi));
                if (currentTimeMillis <= 0) {
                    ptrLayout.ㅏi = 4;
                    if (!ptrLayout.ㅚi.ㅑi || !ptrLayout.ㅏi()) {
                        ptrLayout.ㅑi();
                        return;
                    }
                    return;
                }
                ptrLayout.postDelayed(ptrLayout.ㅢi, (long) currentTimeMillis);
                return;
            case 9:
                PtrClassicFrameLayout ptrLayout2 = ((ScrollCheckHandler) this.target).layout;
                int currentTimeMillis2 = (int) (ptrLayout2.ㅞi - (System.currentTimeMillis() - ptrLayout2.ㅟi));
                if (currentTimeMillis2 <= 0) {
                    ptrLayout2.ㅏi = 4;
                    if (!ptrLayout2.ㅚi.ㅑi || !ptrLayout2.ㅏi()) {
                        ptrLayout2.ㅑi();
                        return;
                    }
                    return;
                }
                ptrLayout2.postDelayed(ptrLayout2.ㅢi, (long) currentTimeMillis2);
                return;
            case 10:
                Context context = ((BrowserActivity) ((AsyncResult) ((PayloadTask) this.target).payload).result).currentActivity;
                // Kinds 10 and 11 show the same string resource and differ only in where the
                // Context comes from.
                AppUtils.showToast(context, context.getString(2131492940));
                return;
            case 11:
                Context context2 = ((DownloadListenerImpl) ((PayloadTask) this.target).payload).host.context;
                AppUtils.showToast(context2, context2.getString(2131492940));
                return;
            case 12:
                Result result = null;
                FlashlightActivity activity = (FlashlightActivity) this.target;
                String filePath = activity.imagePath;
                if (!TextUtils.isEmpty(filePath)) {
                    Hashtable hashtable = new Hashtable();
                    hashtable.put(DecodeHintType.CHARACTER_SET, DecodeUtils.decodeBase64Text(decodeText("x5zHnMSBw7nun4jEk1ljTzZ4SWZEdXNlV3hJTlZWRVk0dzdySGxzU0RaY2VheEljPcO57p+IxJPHmMWrxIM=")));
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first decode reads only the image dimensions, and no pixels are
                    // allocated.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(filePath, options);
                    options.inJustDecodeBounds = false;
                    // Scales to about 200 px of height: an outHeight of 1000 gives a sample size
                    // of 5. Heights under 200 give 0, which is raised to 1.
                    int sampleSize = (int) (options.outHeight / 200.0F);
                    if (sampleSize <= 0) {
                        sampleSize = 1;
                    }
                    options.inSampleSize = sampleSize;
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
                    BitmapLuminanceSource source = new BitmapLuminanceSource(bitmap);
                    BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
                    QRCodeReader reader = new QRCodeReader();
                    try {
                        // Decode failures are only printed and leave result null, so a failure
                        // message is sent. An empty path also leads to failure.
                        result = reader.decode(binaryBitmap, hashtable);
                    } catch (NotFoundException e2) {
                        e2.printStackTrace();
                    } catch (ChecksumException e3) {
                        e3.printStackTrace();
                    } catch (FormatException e4) {
                        e4.printStackTrace();
                    }
                }
                if (result != null) {
                    Message resultMessage = new Message();
                    // 101 carries the decoded text in obj. 102 carries no payload.
                    resultMessage.what = 101;
                    resultMessage.obj = result.text;
                    activity.resultHandler.sendMessage(resultMessage);
                    return;
                }
                Message failureMessage = new Message();
                failureMessage.what = 102;
                activity.resultHandler.sendMessage(failureMessage);
                return;
            case 13:
                QueueEntry entry = (QueueEntry) this.target;
                Object value = entry.value;
                return;
            case 14:
                AutoScroller autoScroller = (AutoScroller) this.target;
                if (autoScroller.animating) {
                    ScrollState scroller = autoScroller.scroller;
                    boolean needsReset = autoScroller.needsReset;
                    View view = autoScroller.target;
                    if (needsReset) {
                        // A pending reset restarts the ramp at the current time. stopTime -1 means
                        // no stop has been requested.
                        autoScroller.needsReset = false;
                        long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
                        scroller.startTime = currentAnimationTimeMillis;
                        scroller.stopTime = -1;
                        scroller.deltaTime = currentAnimationTimeMillis;
                        scroller.stopValue = 0.5f;
                    }
                    long stopTime = scroller.stopTime;
                    // Scrolling continues until rampDownDuration has passed after a stop time has
                    // been set.
                    if (stopTime <= 0 || AnimationUtils.currentAnimationTimeMillis() <= scroller.rampDownDuration + stopTime) {
                        if (autoScroller.shouldAnimate()) {
                            if (autoScroller.needsCancel) {
                                autoScroller.needsCancel = false;
                                long uptimeMillis = SystemClock.uptimeMillis();
                                // Action 3 is MotionEvent.ACTION_CANCEL. It is sent once, so the
                                // view drops the touch gesture it is tracking while the list
                                // scrolls on its own.
                                MotionEvent cancelEvent = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0);
                                view.onTouchEvent(cancelEvent);
                                cancelEvent.recycle();
                            }
                            // deltaTime 0 means the ramp was never started, so no step can be
                            // computed.
                            if (scroller.deltaTime == 0) {
                                throw new RuntimeException(DecodeUtils.decodeBase64Text(decodeText("ZGbEk8O57p+IxJNZY2VjeElYRHVzZVd4SU5EWVc1dWIzUWdZMjl0Y0hWMFpTQnpZM0p2Ykd3Z1pHVnNkR0VnWW1WbWIzSmxJR05oYkd4cGJtY2djM1JoY25Rb0tjTzZ4NWJFZys2ZmlNTzh4SVU9w7nun4jEk2TFq8SV")));
                            }
                            long currentAnimationTimeMillis2 = AnimationUtils.currentAnimationTimeMillis();
                            float rampValue = scroller.valueAt(currentAnimationTimeMillis2);
                            long elapsed = currentAnimationTimeMillis2 - scroller.deltaTime;
                            scroller.deltaTime = currentAnimationTimeMillis2;
                            // 4r − 4r² is 0 at r = 0 and at r = 1, and peaks at 1 when r = 0.5.
                            // With r = 0.25 the factor is 0.75, so 16 ms at velocity 2 scrolls 24
                            // px.
                            float f = elapsed * (rampValue * 4.0f + -4.0f * rampValue * rampValue) * scroller.velocity;
                            WeakHashMap weakHashMap = ViewState.viewMap;
                            ListScroller.scrollListBy(autoScroller.listView, (int) f);
                            // Reposting this same task every animation frame keeps the scroll
                            // going until animating is cleared.
                            ViewAnimations.postOnAnimation(view, this);
                            return;
                        }
                        autoScroller.animating = false;
                        return;
                    }
                    autoScroller.animating = false;
                    return;
                }
                return;
            case 15:
                LoadingDrawable loadingDrawable = (LoadingDrawable) this.target;
                loadingDrawable.update(true);
                loadingDrawable.invalidateSelf();
                return;
            case 16:
                StateRefreshView stateView = (StateRefreshView) this.target;
                // The pending update is cleared before the state refresh, so a new update can be
                // queued afterwards.
                stateView.pendingStateUpdate = null;
                stateView.drawableStateChanged();
                return;
            default:
                // Shows the overflow menu only if both the menu view and its presenter exist.
                // Otherwise nothing happens.
                ActionMenuView actionMenuView = ((Toolbar) this.target).ㅏi;
                if (actionMenuView != null) {
                    OverflowPresenter presenter = actionMenuView.ㅢi;
                    if (presenter != null) {
                        presenter.showOverflow();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
