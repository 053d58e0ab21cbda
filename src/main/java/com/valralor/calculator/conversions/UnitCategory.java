package com.valralor.calculator.conversions;

/**
 * Lists the groups that unit conversions are sorted into, each with a readable name;
 * ScientificCalculator.convertUnits only pairs units whose categories match.
 */
public enum UnitCategory {
    DISTANCE("Distance"),
    AREA("Area"),
    VOLUME("Volume"),
    MASS("Mass"),
    DENSITY("Density"),
    VELOCITY("Velocity"),
    TIME("Time"),
    ANGLE("Angle"),
    FREQUENCY("Frequency"),
    FORCE("Force"),
    TORQUE("Torque"),
    PRESSURE("Pressure"),
    ENERGY("Energy"),
    POWER("Power"),
    CONSUMPTION("Fuel Consumption"),
    TEMPERATURE("Temperature"),
    DATA_SIZES("Data Sizes"),
    ANDROID_DPI("Android DPI");

    public final String description;

    private UnitCategory(String description) {
        this.description = description;
    }
}
