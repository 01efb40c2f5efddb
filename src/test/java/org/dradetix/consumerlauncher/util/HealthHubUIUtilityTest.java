/*
 * Checks that HealthHubUIUtility.removeUnderlines, applied in place to a SpannableString, replaces
 * each URLSpan with a URLSpanNoUnderline that keeps the same URL and the same start and end
 * offsets, without changing the span count.
 */
package org.dradetix.consumerlauncher.util;

import static org.junit.Assert.assertEquals;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HealthHubUIUtilityTest {

    @Test
    public void removeUnderlinesSwapsEachLinkForOneWithoutUnderlineOverTheSameRange() {
        SpannableString text = new SpannableString("Call InstaCare or see the map");
        // Offsets 5 to 14 cover the nine-letter clinic name and 26 to 29 cover the last word; end
        // offsets are exclusive.
        text.setSpan(new URLSpan("tel:8015550101"), 5, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new URLSpan("geo:0,0?q=Riverton"), 26, 29, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        HealthHubUIUtility.removeUnderlines(text);

        // The loop assumes getSpans returns the spans in the same order as the expected arrays
        // below.
        URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
        assertEquals(2, spans.length);
        String[] urls = {"tel:8015550101", "geo:0,0?q=Riverton"};
        int[][] ranges = {{5, 14}, {26, 29}};
        for (int i = 0; i < spans.length; i++) {
            // Comparing exact classes rejects a URLSpan left in place, which an instanceof URLSpan
            // check would not, because URLSpanNoUnderline is itself a URLSpan.
            assertEquals(URLSpanNoUnderline.class, spans[i].getClass());
            assertEquals(urls[i], spans[i].getURL());
            assertEquals(ranges[i][0], text.getSpanStart(spans[i]));
            assertEquals(ranges[i][1], text.getSpanEnd(spans[i]));
        }
    }
}
