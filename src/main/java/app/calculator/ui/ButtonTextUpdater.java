/*
 * Sets a keypad button's font, text size and label from the command its binding issues in the
 * current calculator mode. The command's font name picks one of five bundled fonts or the default
 * typeface, and non-pressable keys turn bold when the theme asks for it. The size is the binding's
 * base size, scaled for the simple keypad or for bit mode in programmer mode. Most labels come
 * from the command itself, with special cases for live settings and superscripts; labels
 * containing markup are parsed once and cached.
 */
package app.calculator.ui;

import android.graphics.Typeface;
import android.text.Spanned;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.TextView;

import app.calculator.keypad.ButtonUpdater;
import app.calculator.mode.ButtonSizing;
import app.calculator.nav.CalculatorActivity;
import app.resources.FontResources;
import symbols.SymbolSet;
import app.theme.Theme;
import app.theme.ThemeHolder;
import app.ui.HtmlSpanner;

import com.valralor.android.R;
import com.valralor.calculator.CalculatorManager;
import com.valralor.calculator.core.CalculatorCommand;

import java.util.EnumMap;

public final class ButtonTextUpdater implements ButtonUpdater {

    /**
     * Shared by all instances and keyed by command only; this class only adds entries to it.
     */
    public static EnumMap<CalculatorCommand, Spanned> spannedCache = new EnumMap<>(CalculatorCommand.class);

    @Override
    public void update(ButtonManager manager, KeyBinding kb, Button button, CalculatorActivity activity) {
        final CalculatorManager calculator = CalculatorActivity.calculator;
        final CalculatorCommand cmd = kb.getCommand(calculator.getMode());
        final boolean rpnMode = calculator.isRpnInput();
        final String text = cmd.getLabel(rpnMode);
        final Theme theme = ThemeHolder.current;
        final String font = cmd.getFontName(rpnMode);

        // Bold applies only to non-pressable keys, and only when the theme's bold-shift flag is
        // on.
        final int style = !kb.isPressable() && ThemeHolder.current.isBoldShift() ? Typeface.BOLD : Typeface.NORMAL;

        if ("MONO1".equals(font)) {
            button.setTypeface(FontResources.getFont(R.font.mono), style);
        } else if ("SANS1".equals(font)) {
            button.setTypeface(FontResources.getFont(R.font.calculator), style);
        } else if ("SANS2".equals(font)) {
            button.setTypeface(FontResources.getFont(R.font.calculator_bold), style);
        } else if ("SERI1".equals(font)) {
            button.setTypeface(FontResources.getFont(R.font.serif), style);
        } else if ("SERI2".equals(font)) {
            button.setTypeface(FontResources.getFont(R.font.caecilia), style);
        } else {
            // Unknown or missing font names fall back to the default typeface, still with the
            // chosen style.
            button.setTypeface(null, style);
        }

        final ButtonSizing sizing = kb.getSizing();
        float initialSizeFactor = 1.0f;

        // The simple-keypad scale takes precedence over the bit-mode scale; otherwise the factor
        // stays 1. Example: a base size of 20 with a scale of 0.8 gives 16 dip.
        if (manager.isSimple()) {
            // Scale the font size for the simple keypad.
            initialSizeFactor = sizing.getSimpleScale();
        } else if (calculator.isProgrammerMode()) {
            if (activity.isBitModeActive())
                initialSizeFactor = sizing.getBitModeScale();
        }

        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizing.getTextSize() * initialSizeFactor);

        switch (cmd) {
            case DECIMAL_POINT:
                // Only the first character of the current symbol set is used as the decimal
                // separator.
                button.setText(SymbolSet.symbols.substring(0, 1));
                break;
            case SIN:
            case COS:
            case TAN:
            case ARCSIN:
            case ARCCOS:
            case ARCTAN:
                // "h" suffix in hyperbolic mode
                button.setText(text + (calculator.isHyperbolic() ? "h" : ""));
                break;
            case SQUARE:
                // Pressable keys get the plain Unicode superscript two; other keys get a spanned
                // superscript.
                if (kb.isPressable()) {
                    button.setText("x\u00B2");
                } else {
                    button.setText(HtmlSpanner.parseMarkup("x<sup>2</sup>"), TextView.BufferType.SPANNABLE);
                }
                break;
            case POWER:
                button.setText(HtmlSpanner.parseMarkup(rpnMode ? "y<sup>x</sup>" : "x<sup>y</sup>"), TextView.BufferType.SPANNABLE);
                break;
            case STACK_ROLL_DOWN:
                // Pressable keys wrap the label in the tf tag and others in mf; UNIT_CONVERSION
                // below uses sf for pressable keys.
                button.setText(HtmlSpanner.parseMarkup(kb.isPressable() ? "<tf>" + text + "</tf>" : "<mf>" + text + "</mf>"), TextView.BufferType.SPANNABLE);
                break;
            case UNIT_CONVERSION:
                button.setText(HtmlSpanner.parseMarkup(kb.isPressable() ? "<sf>" + text + "</sf>" : "<mf>" + text + "</mf>"), TextView.BufferType.SPANNABLE);
                break;
            case ANGLE_UNIT:
                // These three cases show live calculator settings instead of the command's label.
                button.setText(calculator.getAngleUnit().getLabel());
                break;
            case CYCLE_NOTATION:
                button.setText(calculator.getDecimalNotation().getLabel());
                break;
            case SET_PRECISION:
                button.setText("P:" + calculator.getDecimalPrecision());
                break;
            default:
                // Text containing a tag such as <sup> is parsed through the cache; plain text is
                // set directly.
                if (text.matches(".*<[^<>]+>.*")) {
                    // The field is public and not final, so it is recreated if it has been nulled.
                    if (spannedCache == null) {
                        spannedCache = new EnumMap<>(CalculatorCommand.class);
                    }
                    Spanned cachedSpan = spannedCache.get(cmd);
                    if (cachedSpan == null) {
                        cachedSpan = HtmlSpanner.parseMarkup(text);
                        spannedCache.put(cmd, cachedSpan);
                    }
                    button.setText(cachedSpan, TextView.BufferType.SPANNABLE);
                } else {
                    button.setText(text);
                }
        }
    }
}
