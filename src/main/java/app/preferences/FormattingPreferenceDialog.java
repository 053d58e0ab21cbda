/*
 * Lets the user choose a decimal and a grouping separator with two radio groups, and keeps them as
 * a two-character string with the decimal symbol first. onBindDialogView reads the stored string
 * from the FormattingPreference and checks the matching buttons. Each check runs onCheckedChanged,
 * which rebuilds the string from the symbol map and shows a matching preview. On a positive close,
 * onDialogClosed offers the string to the preference's change listener and stores it only if the
 * listener accepts it.
 */
package app.preferences;

import android.util.SparseArray;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.valralor.android.R;
import com.valralor.android.preferences.FormattingPreference;

public class FormattingPreferenceDialog extends PreferenceDialogFragmentCompat implements RadioGroup.OnCheckedChangeListener
{
    /**
     * Index 0 holds the decimal symbol and index 1 the grouping symbol, so the string must have at
     * least two characters when the dialog binds.
     */
    public String separator = ".,";

    public TextView previewView = null;
    public RadioGroup decimalGroup = null;
    public RadioGroup groupingGroup = null;
    public RadioButton groupingCommaButton = null;
    /**
     * Maps each radio button id to its symbol; onCheckedChanged rewrites the grouping_comma entry
     * to follow the decimal choice.
     */
    public final SparseArray<String> separatorSymbols = new SparseArray<>();

    public FormattingPreferenceDialog()
    {
        super();
        // symbols for each radio button; used to build formatting string on change
        separatorSymbols.put(R.id.dot, ".");
        separatorSymbols.put(R.id.comma, ",");
        separatorSymbols.put(R.id.x, "X");
        separatorSymbols.put(R.id.space, " ");
        separatorSymbols.put(R.id.grouping_comma, ",");
    }

    @Override
    public final void onBindDialogView(View view)
    {
        super.onBindDialogView(view);

        separator = ((FormattingPreference)getPreference()).separators;

        previewView = view.findViewById(R.id.preview_text);
        decimalGroup = view.findViewById(R.id.decimal_radio_group);
        groupingGroup = view.findViewById(R.id.grouping_radio_group);
        groupingCommaButton = view.findViewById(R.id.grouping_comma);

        // The listeners go on before the stored choice is restored, so the setChecked calls below
        // run onCheckedChanged and fill in the preview.
        decimalGroup.setOnCheckedChangeListener(this);
        groupingGroup.setOnCheckedChangeListener(this);

        // Any first character other than '.' selects the comma button.
        if(separator.charAt(0) == '.')
            ((RadioButton)decimalGroup.findViewById(R.id.dot)).setChecked(true);
        else
            ((RadioButton)decimalGroup.findViewById(R.id.comma)).setChecked(true);

        String symbol;
        RadioButton button;
        // The decimal button is checked first, so grouping_comma already maps to the symbol the
        // decimal does not use. For example, stored ",." checks comma, which remaps grouping_comma
        // to ".", and the loop then matches it. Every child must be a RadioButton whose id is in
        // separatorSymbols, or the cast or the equals call fails.
        for(int i=0; i<groupingGroup.getChildCount(); i++)
        {
            symbol = separator.substring(1, 2);
            button = (RadioButton)groupingGroup.getChildAt(i);
            if(separatorSymbols.get(button.getId()).equals(symbol))
            {
                button.setChecked(true);
                break;
            }
        }
    }

    @Override
    public final void onDialogClosed(boolean result)
    {
        if(result)
        {
            DialogPreference p = getPreference();
            if(p instanceof FormattingPreference)
            {
                FormattingPreference formattingPreference= (FormattingPreference)p;
                // A listener that returns false vetoes the choice, and nothing is stored.
                if(formattingPreference.callChangeListener(separator))
                {
                    formattingPreference.setSeparators(separator);
                }
            }
        }
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // The same grouping button means comma after a dot decimal and dot after a comma decimal,
        // so that button always gives the symbol the decimal choice leaves free.
        if(checkedId == R.id.dot)
        {
            groupingCommaButton.setText(R.string.example_678);
            separatorSymbols.put(R.id.grouping_comma, ",");
        }
        else if(checkedId == R.id.comma)
        {
            groupingCommaButton.setText(R.string.example_678_comma);
            separatorSymbols.put(R.id.grouping_comma, ".");
        }

        // -1 means a group has no checked button; the string is rebuilt only once both groups have
        // one.
        if(decimalGroup.getCheckedRadioButtonId() != -1 && groupingGroup.getCheckedRadioButtonId() != -1)
        {
            separator =
                    separatorSymbols.get(decimalGroup.getCheckedRadioButtonId())
                    + separatorSymbols.get(groupingGroup.getCheckedRadioButtonId());
            // A combination not listed here leaves the preview text unchanged, though separator
            // still takes the new value.
            switch(separator)
            {
                case ", ":
                    previewView.setText(R.string.preview_116_821);
                    break;
                case ",.":
                    previewView.setText(R.string.preview_116_821_comma);
                    break;
                case ",X":
                    previewView.setText(R.string.preview_116_821_x);
                    break;
                case ". ":
                    previewView.setText(R.string.preview_116_821_space_point);
                    break;
                case ".,":
                    previewView.setText(R.string.preview_116_821_dot);
                    break;
                case ".X":
                    previewView.setText(R.string.preview_116_821_dot_x);
                    break;
            }
        }
    }
}
