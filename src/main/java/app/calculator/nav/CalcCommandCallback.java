/*
 * Maps a menu action to a calculator command chosen by the mode fixed at construction: 0 inserts a
 * constant, 1 opens unit conversion, and any other value recalls statistics. Each command runs
 * only while the shared calculator is in scientific mode; otherwise perform does nothing.
 */
package app.calculator.nav;

import com.valralor.calculator.core.CalculatorCommand;

import app.menu.MenuAction;

public final class CalcCommandCallback implements MenuAction {

    public final int mode;
    public final CalculatorActivity activity;

    public CalcCommandCallback(CalculatorActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void perform(int group) {
        switch (mode) {
            case 0:
                if (CalculatorActivity.calculator.isScientificMode())
                    activity.executeCommand(CalculatorCommand.INSERT_CONSTANT, null);
                break;
            case 1:
                if (CalculatorActivity.calculator.isScientificMode())
                    activity.executeCommand(CalculatorCommand.UNIT_CONVERSION, null);
                break;
            // Any mode other than 0 or 1 lands here.
            default:
                if (CalculatorActivity.calculator.isScientificMode())
                    activity.executeCommand(CalculatorCommand.STATISTIC_RECALL, null);
        }
    }

}
