package app.panel;

import callback.Refreshable;
import control.Releasable;

/**
 * One part of the calculator's display.
 */
public interface PanelItem extends Refreshable, Releasable {
}
