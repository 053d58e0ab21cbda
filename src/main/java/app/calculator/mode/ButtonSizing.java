package app.calculator.mode;

/**
 * Text sizes of keypad keys, in dp, with the factors for the simple keypad and for the keypad
 * beside the bit panel.
 */
public enum ButtonSizing {
    KEY(20f, 1.3f, 0.85f),
    LABEL(11f, 1f, 0.85f);

    private final float textSize;
    private final float simpleScale;
    private final float bitModeScale;

    ButtonSizing(float textSize, float simpleScale, float bitModeScale) {
        this.textSize = textSize;
        this.simpleScale = simpleScale;
        this.bitModeScale = bitModeScale;
    }

    public float getTextSize() {
        return textSize;
    }

    public float getSimpleScale() {
        return simpleScale;
    }

    public float getBitModeScale() {
        return bitModeScale;
    }
}
