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
    public final void onAction(int group) {
        CalculatorActivity a = activity;

        switch (mode) {
            case 0:
                if (CalculatorActivity.calculator.isReady())
                    a.executeCommand(CalculatorCommand.PRIMARY_ACTION, null);
                break;
            case 1:
                if (CalculatorActivity.calculator.isReady())
                    a.executeCommand(CalculatorCommand.SECONDARY_ACTION, null);
                break;
            default:
                if (CalculatorActivity.calculator.isReady())
                    a.executeCommand(CalculatorCommand.TERTIARY_ACTION, null);
        }
    }

}
