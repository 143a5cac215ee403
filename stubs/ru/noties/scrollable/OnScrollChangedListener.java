// Stand-in for Scrollable (ru.noties.scrollable, not served): told each time ScrollableLayout's scroll changes.
package ru.noties.scrollable;

public interface OnScrollChangedListener {
    void onScrollChanged(int y, int oldY, int maxY);
}
