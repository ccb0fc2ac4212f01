package app.ui;

import app.webview.WebPageActivity;

public final class ScriptBridge {

    public final WebPageActivity activity;

    public ScriptBridge(WebPageActivity activity) {
        this.activity = activity;
    }
}
