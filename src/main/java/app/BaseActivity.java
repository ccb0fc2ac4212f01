package app;

// Marker for the scanner activity; the scanner classes take FlashlightActivity directly.
public interface BaseActivity {
}
