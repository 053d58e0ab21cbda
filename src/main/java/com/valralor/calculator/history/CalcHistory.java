/*
 * Keeps an ordered log of at most 100 equations, oldest first, together with a visible counter.
 * Both trimming and removal lower the counter when an entry below it goes. getLastVisible returns
 * the newest entry only while the counter is below the size, so after showAll it returns null
 * until another add.
 */
package com.valralor.calculator.history;

import com.valralor.calculator.interfaces.IHistoryEquation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A history of equations.
 */
public class CalcHistory implements Serializable {

	private static final long serialVersionUID = -6706419917520961815L;

	private final List<IHistoryEquation> history = new ArrayList<>();
	private int visible = 0;

	public final void removeAt(int index) {

		// Out-of-range indexes are ignored silently instead of throwing.
		if (index < 0 || index >= history.size()) {

			return;
		}
		history.remove(index);
		// Only entries below the counter shift it; for example, with visible 3, removing index 1
		// leaves 2.
		if (index < visible && index >= 0) {

			visible = Math.max(0, visible - 1);
		}
	}

	public final int size() {

		return history.size();
	}

	public final void add(IHistoryEquation record) {

		history.add(record);
		// With 101 entries and visible 5, index 0 is dropped and visible becomes 4.
		while (history.size() > 100) {

			history.remove(0);
			if (visible > 0) {

				visible = Math.max(0, visible - 1);
			}
		}
	}

	public final void clear() {

		visible = 0;
		history.clear();
	}

	public final void showAll() {

		visible = history.size();
	}

	public final int getVisible() {

		return visible;
	}

	public final IHistoryEquation getEquation(int index) {

		return history.get(index);
	}

	/**
	 * Returns the last equation or null.
	 */
	public final IHistoryEquation getLast() {

		if (history.isEmpty()) {

			return null;
		}
		return history.get(history.size() - 1);
	}

	/**
	 * Returns the last equation if it should be displayed or null.
	 */
	public final IHistoryEquation getLastVisible() {

		if (visible < history.size()) {

			return getLast();
		}
		return null;
	}
}
