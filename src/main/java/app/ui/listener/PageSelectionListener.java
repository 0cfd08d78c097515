package app.ui.listener;

/**
 * A pager page that acts when it becomes the current page.
 */
public interface PageSelectionListener {
    /**
     * Called once each time this page turns current, and not again while it stays current.
     */
    void onPageSelected();
}
