/*
 * Callbacks for button and list-item clicks, each receiving the dialog, data, info and a which
 * value.
 */
package com.fenneLin.dialog;

public interface EasyDialog$EasyDialogClickedLinstener {
	public void onButtonClick(EasyDialog easyDialog,
			Object data, Object info, int which);
	public void onListItemClick(EasyDialog easyDialog,
			Object data, Object info, int which);
}
