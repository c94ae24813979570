// Stand-in for the Google Maps UiSettings: keeps whether gestures are on.
package com.google.android.gms.maps;

public class UiSettings {
    private boolean gesturesEnabled = true;

    public void setAllGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        // One flag here; Maps keeps one per gesture.
        return gesturesEnabled;
    }
}
