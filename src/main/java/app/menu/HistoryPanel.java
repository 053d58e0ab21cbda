package app.menu;

import app.panel.PanelItem;

/**
 * A page of the display's pager, told when it becomes the page shown.
 */
public interface HistoryPanel extends PanelItem {
    void activate();
}
