package app.web.browser.widget;

/**
 * Marks the X5 web view: a web container that is an instance of this is the X5 one.
 */
public interface PullRefreshable {
}
