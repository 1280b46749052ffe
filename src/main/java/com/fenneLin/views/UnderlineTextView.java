package com.fenneLin.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A tappable text ("more", author, category), optionally underlined.
 */
public class UnderlineTextView extends TextView {
	public UnderlineTextView(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
	}

	public void SetUnderline(boolean aUnderline) {
		setPaintFlags(aUnderline ? getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG : getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
	}
}
