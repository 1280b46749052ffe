package com.fenneLin.views;

import android.content.Context;
import android.widget.EditText;

/**
 * Single input field that EasyDialogViewController adds for each input area of an edit dialog.
 */
public class MyEditText extends EditText
{
	public MyEditText(Context aContext)
	{
		super(aContext);
	}
}
