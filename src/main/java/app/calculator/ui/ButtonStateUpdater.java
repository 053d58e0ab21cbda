/*
 * Refreshes a keypad button in one of two ways, chosen by kind. Kind 0 sets the button's selected
 * state from calculator state: memory present, shift on, the active radix or integer size, or a
 * digit that is invalid in the current radix. Any other kind rewrites the command a binding issues
 * in the current mode, switching grouped keys between RPN stack actions, cursor or parenthesis
 * actions, and EMPTY. ButtonManager runs the kind-1 instance before the text updater and kind 0,
 * so labels and selection see the command just assigned.
 */
package app.calculator.ui;

import android.widget.Button;

import app.calculator.keypad.ButtonUpdater;
import app.calculator.nav.CalculatorActivity;

import com.valralor.calculator.CalculatorManager;
import com.valralor.calculator.core.CalculatorCommand;
import com.valralor.calculator.core.CommandCategory;
import com.valralor.calculator.core.IntegerSize;
import com.valralor.calculator.core.Radix;

public final class ButtonStateUpdater implements ButtonUpdater {

    /**
     * 0 selects the selection-state branch; every other value selects command rewriting.
     */
    public final int kind;

    public ButtonStateUpdater(int kind) {
        this.kind = kind;
    }

    @Override
    public void update(ButtonManager buttonManager, KeyBinding key, Button button, CalculatorActivity activity) {

        boolean state = false;

        switch (kind) {
            case 0:
                final CalculatorManager calc = CalculatorActivity.calculator;
                // Reads the binding's command for the calculator's current mode, which the
                // rewriting pass may have just set.
                final CalculatorCommand cc = key.getCommand(calc.getMode());
                final IntegerSize type = calc.getIntegerSize();
                final Radix radix = calc.getRadix();

                switch (cc) {
                    // Lit while the calculator holds a memory value.
                    case MEMORY_STORE:
                        state = calc.hasMemory();
                        break;
                    case DEFAULT_FOCUS:
                        state = buttonManager.shifted;
                        break;
                    // Each radix and integer-size key is selected when it matches the current
                    // setting.
                    case RADIX_BIN:
                        state = radix == Radix.BINARY;
                        break;
                    case RADIX_OCT:
                        state = radix == Radix.OCTAL;
                        break;
                    case RADIX_DEC:
                        state = radix == Radix.DECIMAL;
                        break;
                    case RADIX_HEX:
                        state = radix == Radix.HEXADECIMAL;
                        break;
                    case INT_SIZE_S8:
                        state = type == IntegerSize.SIGNED_08_BIT;
                        break;
                    case INT_SIZE_S16:
                        state = type == IntegerSize.SIGNED_16_BIT;
                        break;
                    case INT_SIZE_S32:
                        state = type == IntegerSize.SIGNED_32_BIT;
                        break;
                    case INT_SIZE_S64:
                        state = type == IntegerSize.SIGNED_64_BIT;
                        break;
                    case INT_SIZE_U8:
                        state = type == IntegerSize.UNSIGNED_08_BIT;
                        break;
                    case INT_SIZE_U16:
                        state = type == IntegerSize.UNSIGNED_16_BIT;
                        break;
                    case INT_SIZE_U32:
                        state = type == IntegerSize.UNSIGNED_32_BIT;
                        break;
                    case INT_SIZE_U64:
                        state = type == IntegerSize.UNSIGNED_64_BIT;
                        break;
                    // Hex letters are marked whenever the radix is not hexadecimal. A plain digit
                    // is parsed and compared with base minus 1: in octal (base 8), "9" gives 9 > 7
                    // and is marked while "7" is not, and in decimal no digit is. Any other NUMBER
                    // command must have a symbol Integer.parseInt accepts, or this throws
                    // NumberFormatException.
                    default:
                        // digits that are not valid in the current radix
                        state = cc.getCategory() == CommandCategory.HEX_NUMBER
                                ? radix != Radix.HEXADECIMAL
                                : (cc.getCategory() == CommandCategory.NUMBER && cc != CalculatorCommand.DECIMAL_POINT && cc != CalculatorCommand.EXPONENT && Integer.parseInt(cc.getSymbol()) > radix.getBase() - 1);
                        break;
                }
                // setSelected is called only when the state changes.
                if (state != button.isSelected())
                    button.setSelected(state);

                break;
            default:
                // Reads the input flags once, then each listed key gets one command from a chain
                // of conditions; ordinals not listed keep their command.
                final CalculatorManager cc2 = CalculatorActivity.calculator;
                final int calcMode = cc2.getMode();
                final boolean rpnMode = cc2.isRpnInput();
                // A separate flag from rpnMode; where a case tests algebraicMode first, any other
                // input style falls to the later branches.
                final boolean algebraicMode = cc2.isAlgebraicInput();
                final boolean isRpnBuffered = cc2.isRpnBuffered();
                final boolean isShifted = buttonManager.shifted;
                // cases are KeyBinding ordinals
                switch (key.ordinal()) {
                    // These ordinals shift if KeyBinding constants are added or
                    // reordered. The keys grouped in one case get the same rule.
                    case 44:
                    case 91:
                    case 166:
                        // ENTER only in RPN with nothing buffered; in every other state the key
                        // does nothing.
                        key.setCommand(
                                rpnMode && !isRpnBuffered ? CalculatorCommand.ENTER : CalculatorCommand.EMPTY,
                                calcMode);
                        break;

                    case 45:
                    case 92:
                    case 168:
                        // Drop in RPN whether or not input is buffered.
                        key.setCommand(
                                rpnMode ? CalculatorCommand.STACK_DROP : CalculatorCommand.EMPTY,
                                calcMode
                        );
                        break;

                    case 51:
                    case 97:
                        // In this case and the next, non-RPN input gets cursor home or end and RPN
                        // gets EMPTY.
                        key.setCommand(
                                rpnMode ? CalculatorCommand.EMPTY : CalculatorCommand.CURSOR_HOME,
                                calcMode);
                        break;

                    case 52:
                    case 98:
                        key.setCommand(
                                rpnMode ? CalculatorCommand.EMPTY : CalculatorCommand.CURSOR_END,
                                calcMode);
                        break;

                    case 65:
                    case 112:
                    case 198:
                        // Precedence runs left to right: a buffered entry makes the key ENTER, RPN
                        // without a buffer makes it swap, and anything else opens a parenthesis.
                        // For example, rpnMode true with isRpnBuffered false gives STACK_SWAP.
                        key.setCommand(
                                isRpnBuffered ? CalculatorCommand.ENTER : rpnMode ? CalculatorCommand.STACK_SWAP : CalculatorCommand.PARENTH_OPEN,
                                calcMode
                        );
                        break;

                    case 66:
                    case 113:
                    case 200:
                        // Roll down in RPN and close parenthesis otherwise; buffering is not
                        // consulted.
                        key.setCommand(
                                rpnMode ? CalculatorCommand.STACK_ROLL_DOWN : CalculatorCommand.PARENTH_CLOSE,
                                calcMode
                        );
                        break;

                    case 72:
                    case 118:
                    case 194:
                        // Buffer is checked first, then RPN, then the cursor fallback, so one key
                        // swaps, scrolls up or moves left.
                        key.setCommand(
                                isRpnBuffered ? CalculatorCommand.STACK_SWAP : rpnMode ? CalculatorCommand.STACK_SCROLL_UP : CalculatorCommand.CURSOR_LEFT,
                                calcMode
                        );
                        break;

                    case 73:
                    case 119:
                    case 196:
                        key.setCommand(
                                rpnMode ? CalculatorCommand.STACK_SCROLL_DOWN : CalculatorCommand.CURSOR_RIGHT,
                                calcMode
                        );
                        break;

                    case 124:
                        key.setCommand(
                                algebraicMode ? CalculatorCommand.CURSOR_HOME : isShifted && !isRpnBuffered ? CalculatorCommand.SELECT_TO_HOME : CalculatorCommand.EMPTY,
                                calcMode
                        );
                        break;

                    case 125:
                        // Four-way chain: cursor end in algebraic input, drop while buffered,
                        // select-to-end while shifted, else EMPTY.
                        key.setCommand(
                                algebraicMode ? CalculatorCommand.CURSOR_END : isRpnBuffered ? CalculatorCommand.STACK_DROP : isShifted ? CalculatorCommand.SELECT_TO_END : CalculatorCommand.EMPTY,
                                calcMode
                        );
                        break;

                    case 126:
                        // RPN without a buffer takes priority over shift selection here and in the
                        // next case.
                        key.setCommand(
                                rpnMode && !isRpnBuffered ? CalculatorCommand.STACK_DROP : isShifted ? CalculatorCommand.SELECT_TO_HOME : CalculatorCommand.EMPTY,
                                calcMode
                        );
                        break;

                    case 127:
                        key.setCommand(
                                rpnMode && !isRpnBuffered ? CalculatorCommand.ENTER : isShifted ? CalculatorCommand.SELECT_TO_END : CalculatorCommand.EMPTY,
                                calcMode
                        );
                        break;

                    case 143:
                    case 195:
                        // Same buffer, RPN, cursor order as above. With a buffer this key scrolls
                        // down, while plain RPN scrolls up.
                        key.setCommand(
                                isRpnBuffered ? CalculatorCommand.STACK_SCROLL_DOWN : rpnMode ? CalculatorCommand.STACK_SCROLL_UP : CalculatorCommand.CURSOR_LEFT,
                                calcMode
                        );
                        break;

                    case 144:
                    case 197:
                        // Buffered input rolls down, plain RPN scrolls down, and other input moves
                        // the cursor right.
                        key.setCommand(
                                isRpnBuffered ? CalculatorCommand.STACK_ROLL_DOWN : rpnMode ? CalculatorCommand.STACK_SCROLL_DOWN : CalculatorCommand.CURSOR_RIGHT,
                                calcMode
                        );
                        break;

                    case 145:
                    case 199:
                        // In this case and the next, the buffered and plain RPN commands differ
                        // from the 65 and 66 groups, while non-RPN input still gets parentheses.
                        key.setCommand(
                                isRpnBuffered ? CalculatorCommand.STACK_SWAP : rpnMode ? CalculatorCommand.STACK_ROLL_DOWN : CalculatorCommand.PARENTH_OPEN,
                                calcMode
                        );
                        break;

                    case 146:
                    case 201:
                        key.setCommand(
                                isRpnBuffered ? CalculatorCommand.ENTER : rpnMode ? CalculatorCommand.STACK_SWAP : CalculatorCommand.PARENTH_CLOSE,
                                calcMode
                        );
                        break;

                    case 162:
                    case 163:
                        // Both ordinals get cursor home in algebraic input and EMPTY otherwise.
                        key.setCommand(algebraicMode ? CalculatorCommand.CURSOR_HOME : CalculatorCommand.EMPTY, calcMode);
                        break;

                    case 164:
                        key.setCommand(algebraicMode ? CalculatorCommand.CURSOR_END : CalculatorCommand.EMPTY, calcMode);
                        break;

                    case 165:
                        // Like 125 but without the shifted selection branch.
                        key.setCommand(algebraicMode ? CalculatorCommand.CURSOR_END : isRpnBuffered ? CalculatorCommand.STACK_DROP : CalculatorCommand.EMPTY, calcMode);
                        break;

                    case 167:
                        // In this case and 169, buffered RPN and non-RPN input both give EMPTY.
                        key.setCommand(
                                rpnMode && !isRpnBuffered ? CalculatorCommand.STACK_DROP : CalculatorCommand.EMPTY,
                                calcMode
                        );
                        break;

                    case 169:
                        key.setCommand(
                                rpnMode && !isRpnBuffered ? CalculatorCommand.ENTER : CalculatorCommand.EMPTY,
                                calcMode
                        );
                        break;

                    // Any other ordinal keeps whatever command it already has.
                    default:
                        break;
                }
        }
    }
}
