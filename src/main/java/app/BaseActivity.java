package app;

// Marker for the scanner activity.
public interface BaseActivity {
}
