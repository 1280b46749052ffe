/*
 * Describes one input field by key, title, hint and a title-visibility flag. The constructor
 * leaves the EditText field et null.
 */
package com.fenneLin.dialog;

import android.widget.EditText;

/**
 * 对话框构造辅助类 
 * */
public class EasyDialog$InputArea {
	public String key;
	public String title;
	public String hint;
	public EditText et;
	public boolean isShowTile;
	public EasyDialog$InputArea(String key,String title,String hint,boolean isShowTile){
		this.key = key;
		this.title = title;
		this.hint = hint;
		this.isShowTile = isShowTile;
	}
}
