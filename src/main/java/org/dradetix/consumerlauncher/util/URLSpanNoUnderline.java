/*
 * A URLSpan that keeps the base link styling, such as colour, but draws without an underline.
 */
package org.dradetix.consumerlauncher.util;

import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * Remove underline from links.
 *
 */
public class URLSpanNoUnderline extends URLSpan {

    public URLSpanNoUnderline(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint p_DrawState) {
        // The base styling runs first and turns the underline on, so the next line can switch it
        // off; in the reverse order the underline would stay.
        super.updateDrawState(p_DrawState);
        p_DrawState.setUnderlineText(false);
    }
}
