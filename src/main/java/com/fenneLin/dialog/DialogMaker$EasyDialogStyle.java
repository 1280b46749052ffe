/*
 * Holds the layout and theme resource ids chosen for one dialog type.
 */
package com.fenneLin.dialog;

class DialogMaker$EasyDialogStyle{
	int layout;
	int theme;
	
}
