/*
 * Owns the calculator screen's keypad buttons. Choosing a mode inflates that mode's keypad layout
 * in place of the current one. It then walks the view tree to turn each button's string tag into a
 * KeyBinding, attach the activity's listeners, and index the buttons by binding and by update
 * code. selectKeys later finds the buttons registered under given codes and runs the registered
 * updaters on each in key order. clear and release detach listeners and empty the indexes; after
 * release no updater runs.
 */
package app.calculator.ui;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import control.Releasable;
import app.calculator.keypad.ButtonUpdater;
import app.calculator.mode.CalculatorMode;
import app.calculator.mode.LayoutPart;
import app.calculator.nav.CalculatorActivity;
import app.preferences.Preferences;

import com.valralor.android.R;

import com.valralor.calculator.core.CalculatorCommand;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Set;

public final class ButtonManager implements Releasable {

    public CalculatorActivity activity = null;
    /**
     * Shift flag read by ButtonStateUpdater, both for the DEFAULT_FOCUS key's selection and for
     * the shift-dependent command choices.
     */
    public boolean shifted = false;
    /**
     * First button found whose mode-0 command is DEFAULT_FOCUS; clear resets it so the next layout
     * can set it again.
     */
    public Button shiftButton = null;
    public CalculatorMode mode = null;
    /**
     * Updaters stored by run-order key; updateButton visits keys 0 to 3 and skips empty keys.
     */
    public final SparseArray<ButtonUpdater> updaters = new SparseArray<>();
    /**
     * Maps an update code to the bindings that must be refreshed when that code is passed to
     * selectKeys.
     */
    public final SparseArray<Set<KeyBinding>> buttonsByCode = new SparseArray<>();
    public final EnumMap<KeyBinding, Button> buttons = new EnumMap<>(KeyBinding.class);

    /**
     * mode starts null, so this setMode call always inflates and wires the stored or default
     * layout; an unknown stored name makes valueOf throw.
     */
    public ButtonManager(CalculatorActivity activity) {
        this.activity = activity;
        // stored calculator mode preference
        setMode(CalculatorMode.valueOf(Preferences.getStringRes(R.string.pref_keypad_mode_key, CalculatorMode.ADVANCED.name())));
    }

    /**
     * Depth-first over the whole subtree: a nested group is fully handled before its later
     * siblings.
     */
    public void setupButtons(ViewGroup rootView) {

        for (int i = 0; i < rootView.getChildCount(); i++) {
            if (rootView.getChildAt(i) instanceof ViewGroup) {
                setupButtons((ViewGroup) rootView.getChildAt(i));
            } else if (rootView.getChildAt(i) instanceof Button) {
                Button button = (Button) rootView.getChildAt(i);
                // Buttons without a tag are left inert.
                if (button.getTag() == null) {
                    button.setClickable(false);
                    continue;
                }

                // The tag must name a KeyBinding constant, else valueOf throws
                // IllegalArgumentException.
                final KeyBinding keyBinding = KeyBinding.valueOf(button.getTag().toString());
                button.setTag(keyBinding);
                button.setHapticFeedbackEnabled(false);
                button.setIncludeFontPadding(false);

                // Non-pressable bindings get no click or touch listener and cannot take focus.
                if (keyBinding.isPressable()) {
                    button.setOnTouchListener(activity);
                    button.setOnClickListener(activity);
                    button.setSoundEffectsEnabled(false);
                } else {
                    button.setFocusable(false);
                    button.setClickable(false);
                }

                // Long press is offered for keys that have a shifted binding, except B.
                if (keyBinding != KeyBinding.B && keyBinding.getShifted() != null) {
                    button.setOnLongClickListener(activity);
                }

                // Bit keys are left out of both indexes, so selectKeys and clear never reach them.
                if (keyBinding.getCommand(1) != CalculatorCommand.BIT_GROUP) {
                    buttons.put(keyBinding, button);

                    final int[] codes = keyBinding.getUpdateCodes();
                    if(codes != null) {
                        for (int code : codes) {
                            Set<KeyBinding> keys = buttonsByCode.get(code);
                            if (keys == null) {
                                keys = new HashSet<>();
                                buttonsByCode.put(code, keys);
                            }

                            keys.add(keyBinding);
                        }
                    }
                }

                // Only the first match in a pass is kept.
                if (shiftButton == null && keyBinding.getCommand(0) == CalculatorCommand.DEFAULT_FOCUS) {
                    shiftButton = button;
                }
            }
        }
    }

    public boolean isSimple() {
        return mode == CalculatorMode.SIMPLE;
    }

    public void clear() {
        shifted = false;
        shiftButton = null;

        for (KeyBinding keyBinding : buttons.keySet()) {
            Button b = buttons.get(keyBinding);

            if (b != null) {
                b.setOnClickListener(null);
                b.setOnTouchListener(null);
                b.setOnLongClickListener(null);
            }
        }

        buttons.clear();
        updaters.clear();
        buttonsByCode.clear();
    }

    public void setMode(CalculatorMode mode) {
        // Asking for the current mode does nothing. Otherwise clear runs before the old keypad
        // view is replaced, dropping the listeners and indexes that point at it.
        if(this.mode != mode) {
            this.mode = mode;
            clear();

            // replace the keypad container with the layout of the new mode
            final View oldLayout = activity.findViewById(R.id.keypad);
            final int newLayout = mode.getLayoutRes(LayoutPart.KEYPAD);

            final LayoutInflater inflater = activity.getLayoutInflater();
            final ViewGroup oldLayoutParent = (ViewGroup) oldLayout.getParent();
            final int index = oldLayoutParent.indexOfChild(oldLayout);
            // Inflating against the parent without attaching gives the new view that parent's
            // layout params, and adding it at the old index keeps its place among its siblings.
            final View newButtonArea = inflater.inflate(newLayout, oldLayoutParent, false);
            oldLayoutParent.removeViewAt(index);
            oldLayoutParent.addView(newButtonArea, index);

            // The whole root is scanned, not only the new keypad, so tagged buttons outside the
            // keypad are indexed as well.
            setupButtons((ViewGroup) activity.findViewById(R.id.main_root));

            // Set up button updaters; they run in key order: commands, labels, selection state
            updaters.put(0, new ButtonStateUpdater(1));
            // Key 1 is left empty and skipped. The command-rewriting updater at key 0 must run
            // first, because the text and selection updaters read the command it sets.
            updaters.put(2, new ButtonTextUpdater());
            updaters.put(3, new ButtonStateUpdater(0));
        }
    }

    public void updateButton(KeyBinding key, Button button) {
        if (activity != null) {
            // With a bound of 4, an updater stored at key 4 or higher would never run.
            for (int i = 0; i < 4; i++) {
                final ButtonUpdater updater = updaters.get(i);
                if (updater != null) {
                    updater.update(this, key, button, activity);
                }
            }
        }
    }

    /**
     * Codes with no registered buttons are ignored; a binding listed under several of the passed
     * codes is updated once per code.
     */
    public void selectKeys(int... codes) {
        for (int code : codes) {
            Set<KeyBinding> keys = buttonsByCode.get(code);
            if(keys != null) {
                for (KeyBinding key : keys) {
                    Button button = buttons.get(key);

                    if (button != null) {
                        updateButton(key, button);
                    }
                }
            }
        }
    }

    @Override
    public void release() {
        // activity is cleared first, so any later updateButton call returns without running
        // updaters.
        activity = null;
        clear();
    }
}
