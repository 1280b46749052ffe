package com.fenneLin.views;

import android.content.Context;
import android.view.View;

/**
 * The shelf view a Config$BookshelfItem points at (no shelf screen in the tree draws one yet).
 */
public class ShelvesView extends View {
	public ShelvesView(Context aContext) {
		super(aContext);
	}
}
