package com.fenneLin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.fenneLin.R;

/**
 * 对话框 <br>
 * @see EasyDialogViewController
 */
public class EasyDialog extends Dialog{
	/**
	 * Holds the view state; title, message, tag and user info are all delegated to it.
	 */
	EasyDialogViewController mEasyDialogViewController;
	public static final int DEFAULT_ICON = 0;
	/**
	 * Same value as DEFAULT_ICON, so the two cannot be told apart.
	 */
	public static final int NO_ICON = 0;
	
	
	
	public static final int LIST_ITEM_SELECTED_VALUE = 0;
	public static final int LIST_ITEM_SELECTED_FLAG = 1;
	
	/**
	 * Construct a new Dialog with the default theme.
	 * @param context the context to be used for this dialog
	 * @see Context Context
	 */
	public EasyDialog(Context context) {
		super(context);
		// Needs the window made by the Dialog constructor, so it is created after super.
		mEasyDialogViewController = new EasyDialogViewController(context, this, getWindow());
	}
	
	/**
	 * Construct a new Dialog with a custom theme.
	 * @param context the context to be used for this dialog
	 * @see Context Context
	 */
	public EasyDialog(Context context, int theme) {
		super(context, theme);
		mEasyDialogViewController = new EasyDialogViewController(context, this, getWindow());
	}
	
	public EasyDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mEasyDialogViewController = new EasyDialogViewController(context, this, getWindow());
	}
	
	/**
	 * @hide
	 */
	public static EasyDialog create_2(){
		// Always returns null.
		return null;
	}
	
	/**
	 * 始终返回默认对话框样式
	 */
	static int resolveDialogTheme(Context context, int theme){
		// Both arguments are ignored.
		return R.style.style_easy_dialog;
	}
	
	public ListView getListView(){
		return mEasyDialogViewController.getmListView();
	}
	
	public Object getTag(){
		return mEasyDialogViewController.getTag();
	}
	
	
	
	
	public Object getUserInfo(){
		return mEasyDialogViewController.getUserInfo();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are built only here. Params that create() applied to the controller are already in
		// place when the content is installed.
		mEasyDialogViewController.installContent();
		}
	
	
	
	/**
	 * 设置窗口显示位置 参考Gravity 
	 * @param pos
	 */
	public void setCunstomGravity(int pos){
		mEasyDialogViewController.setCunstomGravity(pos);
	}
	
	/**
	 * 设置在点击对话框按钮后是否销毁该对话框
	 * @param dismiss
	 */
	public void setDismissAfterClick(boolean dismiss){
		this.mEasyDialogViewController.setDialogDismissAfterBtnClick(dismiss);
	}
	
	/**
	 * 更新对话框消息
	 * @param message
	 */
	public void setMessage(CharSequence message) {
		mEasyDialogViewController.setMessage(message);
	}
	
	/**
	 * 设置对话框tag对象
	 * @param tag
	 */
	public void setTag(Object tag){
		mEasyDialogViewController.setTag(tag);
	}
	
	/**
	 * 更新对话框标题
	 * @param title
	 */
	@Override
	public void setTitle(CharSequence title) {
		// Does not call super, so only the controller's title changes, not the platform title.
		mEasyDialogViewController.setTitle(title);
	}
	
	public void setUserInfo(Object info) {
		mEasyDialogViewController.setUserInfo(info);
	}
	


	/**
	 * Set the view to display in the dialog.
	 */

	public void setView(View view) {
		mEasyDialogViewController.setmContentView(view);
	}
	
	/**
	 * 设置对话框默认大小
	 * @param windowDefaultWidth 默认宽度
	 * @param windowDefaultHeight 默认高度
	 */
	public void setWindowDefaultSize(int windowDefaultWidth,int windowDefaultHeight){
		this.mEasyDialogViewController.setDialogDefaultWindowSize(windowDefaultWidth, windowDefaultHeight);
	}
	
	public EasyDialogViewController getDialogController(){
		return mEasyDialogViewController;
	}
	
}
