/*
 * Turns a string with paired tags such as <o>+</o> into styled text. Each matched pair is removed,
 * its inner text is kept, and Android spans chosen by the tag name are set over that text.
 * TAG_PATTERN finds one pair at a time and parseMarkup replaces it. The scan then restarts on the
 * shortened text, so the leftmost pair goes first, and an enclosing pair comes before the pairs
 * inside it. Colour tags read ThemeHolder.current once per call, and font tags load typefaces
 * through FontResources.
 */
package app.ui;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.ScaleXSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.core.graphics.ColorUtils;

import com.valralor.android.R;

import app.resources.FontResources;
import app.spans.AlphaSpan;
import app.theme.Theme;
import app.theme.ThemeHolder;

public final class HtmlSpanner {

    /**
     * The backreference \1 requires the closing tag to repeat the opening name, and both groups
     * are lazy, so <b>x</b><b>y</b> first matches only <b>x</b>. A mismatched pair like <b>x</i>
     * never matches and stays literal, and without DOTALL a pair whose text crosses a line break
     * is not matched either.
     */
    public static final Pattern TAG_PATTERN = Pattern.compile("<(.+?)>(.*?)</\\1>");

    public static SpannableStringBuilder parseMarkup(final String markup) {
        SpannableStringBuilder content = new SpannableStringBuilder(markup);

        // Text without "</" cannot hold a closing tag, so it is returned with no spans and any
        // lone opening tag is left as plain text.
        if (markup.contains("</")) {
            Theme theme = ThemeHolder.current;
            Matcher matcher = TAG_PATTERN.matcher(content);

            while (matcher.find()) {
                String tagName = matcher.group(1); // <b>...</b>
                String tagContent = matcher.group(2);
                int start = matcher.start();
                // After the replacement the inner text starts where the opening tag did, so it
                // ends at start plus its length. In 1<o>+</o>2 the match runs from 1 to 9 and the
                // content + gives end 2, so the result is 1+2 with a span from 1 to 2.
                int end = start + tagContent.length();

                content = content.replace(start, matcher.end(), tagContent);

                // Each recognised name sets its spans over start to end with
                // SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted later right at either edge does not
                // take the style.
                switch (tagName) {
                    // Colour spans
                    case "e":
                        content.setSpan(new ForegroundColorSpan(theme.getErrorColor()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case "o":
                        content.setSpan(new ForegroundColorSpan(theme.getOperatorColor()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case "p":
                        content.setSpan(new ForegroundColorSpan(theme.getParenthesisColor()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    // The text takes the parenthesis colour, and its background is that colour
                    // given the alpha 70.
                    case "hp":
                        int highlightColour = theme.getParenthesisColor();
                        // Alpha runs from 0 to 255 here, so 70 leaves the background about 27%
                        // opaque.
                        int colour = ColorUtils.setAlphaComponent(highlightColour, 70);
                        content.setSpan(new ForegroundColorSpan(highlightColour), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        content.setSpan(new BackgroundColorSpan(colour), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case "err":
                        // colour was declared in the hp case, and all cases share the switch
                        // block's scope, so this line only assigns it. An alpha of 40 out of 255
                        // gives a background in the text colour that is about 16% opaque.
                        colour = ColorUtils.setAlphaComponent(theme.getTextColor(), 40);
                        content.setSpan(new BackgroundColorSpan(colour), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    // Style spans
                    case "b":
                        content.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case "i":
                        content.setSpan(new StyleSpan(Typeface.ITALIC), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case "u":
                        content.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    // Custom spans
                    case "bit":
                        // Three spans stack on one range: AlphaSpan with 150, a size of 0.38 times
                        // the surrounding text (20sp becomes 7.6sp) and the calculator font.
                        content.setSpan(new AlphaSpan(150), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        content.setSpan(new RelativeSizeSpan(0.38f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        content.setSpan(new TypefaceSpan(FontResources.getFont(R.font.calculator)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case "dim":
                        content.setSpan(new AlphaSpan(112), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case "sub":
                        content.setSpan(new RelativeSizeSpan(0.75f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        content.setSpan(new SubscriptSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case "sup":
                        content.setSpan(new RelativeSizeSpan(0.75f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        content.setSpan(new SuperscriptSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case "supw":
                        // RelativeSizeSpan scales glyphs in both directions and ScaleXSpan widens
                        // them again, so supw text is 0.75 as tall but 0.75 × 1.25 ≈ 0.94 as wide
                        // as plain text.
                        content.setSpan(new RelativeSizeSpan(0.75f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        content.setSpan(new ScaleXSpan(1.25f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        content.setSpan(new SuperscriptSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case "unit":
                        content.setSpan(new RelativeSizeSpan(0.8f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        content.setSpan(new TypefaceSpan(FontResources.getFont(R.font.calculator)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    // Font spans
                    case "f_key":
                        // f_key and f_sym set the same calculator typeface; f_scr is the only tag
                        // that uses the mono font.
                        content.setSpan(new TypefaceSpan(FontResources.getFont(R.font.calculator)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case "f_scr":
                        content.setSpan(new TypefaceSpan(FontResources.getFont(R.font.mono)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case "f_sym":
                        content.setSpan(new TypefaceSpan(FontResources.getFont(R.font.calculator)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    // Relative size spans
                    case "lf":
                        // For 16sp surrounding text the sizes come to xf 24, lf 20, bf 17.6, mf
                        // 14.4, sf 12 and tf 11.2.
                        content.setSpan(new RelativeSizeSpan(1.25f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case "mf":
                        content.setSpan(new RelativeSizeSpan(0.9f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case "sf":
                        content.setSpan(new RelativeSizeSpan(0.75f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case "tf":
                        content.setSpan(new RelativeSizeSpan(0.7f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case "xf":
                        content.setSpan(new RelativeSizeSpan(1.5f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case "bf":
                        content.setSpan(new RelativeSizeSpan(1.1f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    // Scale x spans
                    case "hw":
                        // Only the width changes: hw halves it, xw widens it by a quarter, and zw
                        // keeps 1%, which leaves the text in the string but with almost no
                        // horizontal space.
                        content.setSpan(new ScaleXSpan(0.5f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case "mw":
                        content.setSpan(new ScaleXSpan(0.6f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case "sw":
                        content.setSpan(new ScaleXSpan(0.3f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case "tw":
                        content.setSpan(new ScaleXSpan(0.1f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case "xw":
                        content.setSpan(new ScaleXSpan(1.25f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case "zw":
                        content.setSpan(new ScaleXSpan(0.01f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    // Unknown names land here, and so do opening tags with anything after the
                    // name, such as <b x>. The tags are still stripped and the text kept, only
                    // without a span.
                    default:
                        break;
                }

                // The matcher still holds positions from before the edit, so it is reset to rescan
                // the shortened text from index 0; each pass of the loop therefore removes exactly
                // one pair.
                matcher.reset(content);
            }
        }

        return content;
    }
}
