// Stand-in for the Scrollable library's delegate interface (ru.noties.scrollable), which no registry
// here serves. Only the interface that the app's fragments implement.
package ru.noties.scrollable;

public interface CanScrollVerticallyDelegate {

    /** Whether the scrolling content can still scroll in direction (negative up, positive down). */
    boolean canScrollVertically(int direction);
}
