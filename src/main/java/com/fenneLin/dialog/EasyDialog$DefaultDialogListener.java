/*
 * Gives empty bodies for both click callbacks, so a subclass overrides only the ones it needs.
 */
package com.fenneLin.dialog;

/**
 * 如果不想把监听器中的所有接口全部实现，可以使用
 * 这个类
 * */
public abstract class EasyDialog$DefaultDialogListener implements EasyDialog$EasyDialogClickedLinstener{
	@Override
	public void onButtonClick(EasyDialog easyDialog, Object data, Object info,
			int which) {
		
	}
	@Override
	public void onListItemClick(EasyDialog easyDialog, Object data,
			Object info, int which) {
		
	}
	
}
