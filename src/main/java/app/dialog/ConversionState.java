/*
 * Serializable snapshot of a unit conversion, holding the entered number, the dialog state, the
 * unit category and the source unit. DialogManager.showDialog passes it as data to a new
 * ConversionDialog so the conversion can resume.
 */
package app.dialog;

import com.valralor.calculator.conversions.UnitCategory;
import com.valralor.calculator.conversions.UnitConversion;

import java.io.Serializable;

public final class ConversionState implements Serializable {
	private static final long serialVersionUID = -3855640372401408665L;

	public final String number;
	public final ConversionDialog.State state; 
	public final UnitCategory category;
	public final UnitConversion fromUnit;	

	public ConversionState(String number, ConversionDialog.State state,
			UnitCategory category, UnitConversion fromUnit) {
		this.number = number;
		this.state = state;
		this.category = category;
		this.fromUnit = fromUnit;
	}
}
