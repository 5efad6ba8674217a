/*
 * Draws the spanned text in the paint's link color with the underline turned off.
 */
package viva.ch.util;

import android.annotation.SuppressLint;
import android.text.TextPaint;
import android.text.style.UnderlineSpan;

@SuppressLint("ParcelCreator")
public class NoUnderLineSpan extends UnderlineSpan  {
	@Override
	public void updateDrawState(TextPaint pTP) {
		pTP.setColor(pTP.linkColor);
		pTP.setUnderlineText(false);
	}
}
