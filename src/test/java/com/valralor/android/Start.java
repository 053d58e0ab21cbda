package com.valralor.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.calculator.nav.CalculatorActivity;
import app.calculator.ui.KeyBinding;

import com.valralor.calculator.CalculatorManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the calculator the way the launcher would, under Robolectric: taps the keys named in the
 * "keys" property (KeyBinding names, e.g. -Dkeys="N1 N2 ADD N3 EQ"), prints what the display shows
 * and saves a screenshot to target/screenshots/calculator.png.
 * Run it with: mvn -B test -Dtest=Start -Dkeys="N1 N2 ADD N3 EQ"
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start extends ScreenTestBase {

    @Test
    public void run() throws IOException {
        start();
        for (String key : System.getProperty("keys", "").trim().split("\\s+")) {
            if (!key.isEmpty()) {
                tap(KeyBinding.valueOf(key));
            }
        }
        System.out.println("Display:");
        print(activity.findViewById(R.id.container));
        save(activity.getWindow().getDecorView(), new File("target/screenshots/calculator.png"));
    }

    /** Lets the worker thread finish its calculation and the screen redraw. */
    static void idle() {
        long deadline = System.currentTimeMillis() + 10000;
        while (calculating() && System.currentTimeMillis() < deadline) {
            Thread.yield();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The algebraic worker has an equation whose result is not there yet. */
    static boolean calculating() {
        CalculatorManager calculator = CalculatorActivity.calculator;
        return calculator.isAlgebraicInput() && (calculator.hasIncompleteEntry() || calculator.hasInput())
                && calculator.getInputText().isEmpty();
    }

    /** Prints the text of every visible text view outside the keypad. */
    static void print(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE || view instanceof Button) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    static void save(View root, File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
