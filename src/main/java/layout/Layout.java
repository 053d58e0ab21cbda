package layout;

import com.valralor.android.R;

/**
 * The main screen layouts: one column, or display and keypad side by side on large screens.
 */
public enum Layout {
    ONE_COLUMN(R.layout.main_one_column),
    TWO_COLUMN_LARGE(R.layout.main_two_column_large),
    TWO_COLUMN_XLARGE(R.layout.main_two_column_xlarge);

    public final int resourceID;

    Layout(int resourceID) {
        this.resourceID = resourceID;
    }
}
