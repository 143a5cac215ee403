// Stand-in for Scrollable (ru.noties.scrollable, not served): gets the rest of a fling once ScrollableLayout has
// scrolled its header fully away (velocityY in pixels per second, positive towards the end of the content).
package ru.noties.scrollable;

public interface OnFlingOverListener {
    void onFlingOver(int velocityY, long duration);
}
