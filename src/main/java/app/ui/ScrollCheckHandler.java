/*
 * Pull-to-refresh handler for the browser page reached through a WebViewHandler's target. A
 * refresh may start only while the web view cannot scroll any further up. On refresh, mode 0 works
 * on x5WebView and any other mode on nativeWebView. When the current URL ends with a decoded name,
 * the activity's currentUrl is loaded; otherwise the page reloads. Either way, a DispatchTask
 * holding this handler is posted on the frame one second later.
 */
package app.ui;

import android.util.Base64;
import android.view.View;

import app.WebViewHandler;
import app.webview.BrowserActivity;
import app.webview.DecodeUtils;
import worker.DispatchTask;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public final class ScrollCheckHandler implements PtrHandler {

    /**
     * Picks the web view: 0 for x5WebView, any other value for nativeWebView.
     */
    public final int mode;
    public final WebViewHandler target;
    public final PtrClassicFrameLayout layout;

    public ScrollCheckHandler(WebViewHandler webViewHandler, PtrClassicFrameLayout ptrClassicFrameLayout, int mode) {

        this.mode = mode;

        this.target = webViewHandler;

        this.layout = ptrClassicFrameLayout;
    }

    // Refresh is only allowed while the web view is scrolled to the top.
    @Override
    public final boolean checkCanDoRefresh(PtrFrameLayout frame, View webView, View header) {
        switch (this.mode) {
            case 0:
                // canScrollVertically(-1) is false only when the content is already at its top.
                if (!webView.canScrollVertically(-1)) {
                    return true;
                }
                return false;
            default:
                if (!webView.canScrollVertically(-1)) {
                    return true;
                }
                return false;
        }
    }

    @Override
    public final void onRefreshBegin(PtrFrameLayout frame) {
        switch (this.mode) {
            case 0:
                WebViewHandler handler = this.target;
                BrowserActivity page = (BrowserActivity) handler.target;
                // With no webContainer the page is left alone, but the delayed task below is still
                // posted.
                if (page.webContainer != null) {
                    String url = ((BrowserActivity) handler.target).x5WebView.getUrl();
                    String mediaFileName1 = decodeText("x5jFq8SFYsWrxIF4NXJIbk1TVHc3ckhsc1NEWlc5dFppNW9kRzNEdXNlV3hJTmlZY1NWYsWrxIHHmmHEhQ==");
                    // A null URL skips this check and takes the plain reload branch.
                    if (url != null && url.endsWith(DecodeUtils.decodeBase64Text(mediaFileName1))) {
                        BrowserActivity reloadPage = (BrowserActivity) handler.target;
                        // Loads currentUrl rather than reloading the current page, so the page
                        // ends up at that stored address.
                        reloadPage.x5WebView.loadUrl(reloadPage.currentUrl);
                    } else {
                        ((BrowserActivity) handler.target).x5WebView.reload();
                    }
                }
                // Posted after 1000 ms even when nothing was reloaded; the other mode posts code 9
                // instead of 8.
                frame.postDelayed(new DispatchTask(8, this), 1000L);
                break;
            default:
                WebViewHandler handler2 = this.target;
                BrowserActivity page2 = (BrowserActivity) handler2.target;
                if (page2.webContainer != null) {
                    String url2 = ((BrowserActivity) handler2.target).nativeWebView.getUrl();
                    String mediaFileName2 = decodeText("ZGLEg2LFq8SBdzdwa3hKSER1c2VXeElObGIyMW1MbWgwYmNPNng1YkVnOFdyWWNTVGLFq8SBZcO6xIM=");
                    if (url2 != null && url2.endsWith(DecodeUtils.decodeBase64Text(mediaFileName2))) {
                        BrowserActivity reloadPage2 = (BrowserActivity) handler2.target;
                        reloadPage2.nativeWebView.loadUrl(reloadPage2.currentUrl);
                    } else {
                        ((BrowserActivity) handler2.target).nativeWebView.reload();
                    }
                }
                frame.postDelayed(new DispatchTask(9, this), 1000L);
                break;
        }
    }

    /**
     * Returns a fixed string; nothing in this handler calls it.
     */
    public static String tag() {
        return "odrl5di4uuwj6z9z6vlijctan3zw";
    }

    // Decodes an encoded Base64 string; returns the input unchanged when it cannot be decoded.
    public static String decodeText(String encoded) {
        String decoded;
        try {
            decoded = new String(Base64.decode(encoded, 0));
            // Same scheme as the other decoders, with its own marker: element [1] between markers,
            // or the input returned if decoding or splitting fails.
            decoded = decoded.split("b\u016b\u0101")[1].replace("\\'", "'").replace("\\n", "\n").replace("\\r", "");
        } catch (Exception unused) {
            return encoded;
        }
        return decoded;
    }

    /**
     * Empty body; calling it has no effect.
     */
    public static void checkPair(String first, String second) { }
}
