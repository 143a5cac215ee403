// Stand-in for Scrollable (ru.noties.scrollable, not served): tells ScrollableLayout whether the inner scrolling
// view can still scroll (direction < 0: towards its top, as View.canScrollVertically).
package ru.noties.scrollable;

public interface CanScrollVerticallyDelegate {
    boolean canScrollVertically(int direction);
}
