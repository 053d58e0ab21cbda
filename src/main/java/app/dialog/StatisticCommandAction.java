/*
 * Menu action that tags a statistic value with STATISTIC_RESULT and opens dialog type 8, the type
 * MemoryMenuDialog reports, passing the value along.
 */
package app.dialog;

import com.valralor.calculator.core.CalculatorCommand;
import com.valralor.calculator.statistics.StatisticValue;

import app.menu.MenuAction;

public final class StatisticCommandAction implements MenuAction {

	public final StatisticsListDialog owner;
	public final StatisticsListDialog.StatisticEntry entry;

	public StatisticCommandAction(StatisticsListDialog owner, StatisticsListDialog.StatisticEntry entry) {
		this.owner = owner;
		this.entry = entry;
	}

	@Override
	public void perform(int menuButton) {
		StatisticValue value = entry.value;
		// This overwrites any command set earlier on the same shared value object, such as
		// STATISTIC_RECALL from a row tap.
		value.setCalcCommand(CalculatorCommand.STATISTIC_RESULT);
		// Open the memory dialog so the value can be stored in a slot
		owner.activity.openDialog(8, value);
	}
}
