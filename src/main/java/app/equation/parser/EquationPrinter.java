/*
 * Builds the display form of an equation along with cursor data. buildPrintout concatenates each
 * entry's formatted markup and records how many plain-text characters each cursor position covers.
 * It then turns a cursor position into a character offset, while renderText only concatenates the
 * formatted text.
 */
package app.equation.parser;

import com.valralor.calculator.Calculator;
import com.valralor.calculator.equations.EquationPrintout;
import com.valralor.calculator.equations.entries.EquationEntry;
import com.valralor.calculator.modedata.ModeData;
import com.valralor.calculator.numbers.Fraction;

import java.util.ArrayList;
import java.util.List;

// Static methods for printing an equation.
public final class EquationPrinter {

    /**
     * The cursor cur counts positions, not entries: an entry without children is one position, and
     * an entry with children adds one position per child.
     */
    public static EquationPrintout buildPrintout(
            List<EquationEntry> entries, int cur, Calculator calc, ModeData mode) {

        StringBuilder sb = new StringBuilder();
        ArrayList<Integer> widths = new ArrayList<>();

        // Stays null until position cur is reached; it then becomes the sum of all widths recorded
        // so far, which is the plain-text offset where that position starts.
        Integer currentIndex = null;
        int pos = 0;
        for (EquationEntry e : entries)
        {
            if (currentIndex == null && pos == cur) {
                currentIndex = widths.stream().reduce(0, new AdditionReducer(0));
            }

            if (e.getChildren() == null) {
                // Singular number / variable element
                String curr = e.format(calc, mode);
                sb.append(curr);
                widths.add(curr.replaceAll("</?[^/<>]+>","").length());
                pos++;
                continue;
            }

            List<EquationEntry> children = e.getChildren();
            String cs = e.format(calc, mode);
            sb.append(cs);
            // Only this tag-free copy is used to match child text; sb already holds the displayed
            // markup, so the slash substitution below never reaches the output.
            cs = cs.replaceAll("</?[^/<>]+>","");

            if (e.getResult() instanceof Fraction) {
                //multi-element Fraction needs to be explicitly divided in equations
                cs = cs.replaceFirst(" ","/");
            }

            int startIdx = 0, width = 0;

            for (int i=0;i < children.size();++i) {
                EquationEntry child = children.get(i);
                boolean last = (i == (children.size()-1));
                if (currentIndex == null && pos + i == cur) {
                    currentIndex = widths.stream().reduce(0, new AdditionReducer(0));
                }

                String cc = child.format(calc, mode);
                cc = cc.replaceAll("</?[^/<>]+>","");
                // Each child is searched from the end of the previous child's span. A non-last
                // child spans up to one past where its text begins, and the last child takes
                // everything left, so found widths add up to the parent's length; for example,
                // parent "12" with children "1" and "2" gives widths 1 and 1.
                int idx0 = cs.indexOf(cc, startIdx);

                if (idx0 < 0) {
                    width = 0;
                } else {
                    if (last) {
                        idx0 = cs.length();
                    } else {
                        idx0++;
                    }
                    width = idx0-startIdx;
                }
                if (width == 0) {
                    System.err.println("Unable to find " +
                        cc + " in " + cs + ", starting at index: " + startIdx);
                }
                widths.add(width);
                startIdx += width;
            }
            pos += children.size();
        }

        String text = sb.toString();
        String noHtml = text.replaceAll("</?[^/<>]+>","");
        // When cur was never reached, for example with the cursor past the last position, the
        // offset is the end of the plain text.
        currentIndex = (currentIndex == null) ? noHtml.length() : currentIndex;
        return new EquationPrintout(text, noHtml, currentIndex, widths);
    }


    /** Renders an equation to display without calculating.
     */
   public static String renderText(List<EquationEntry> entries, Calculator calc, ModeData mode) {
       StringBuilder sb = new StringBuilder();
       for (EquationEntry e : entries) {
           sb.append(e.format(calc, mode));
       }
       return sb.toString();
    }

}
