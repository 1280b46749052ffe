/*
 * Builds EasyDialog instances for alert, custom-content, input, list and progress dialogs. Each
 * typed factory first normalizes the requested dialog type, replacing any code it does not accept
 * with a fallback. It then asks getEasyDialogStyle for a layout and theme pair and feeds those and
 * its own arguments into an EasyDialog$Builder. After creating the dialog it attaches the caller's
 * userInfo. Fallbacks for alert, content and edit dialogs are computed from the shared static
 * globalDialogStyle, so they change with its value. None of the factories shows the dialog.
 */
package com.fenneLin.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;

import com.fenneLin.R;

import java.util.List;

public class DialogMaker {
	/**
	 * GAP separates the global-style numbers (100, 101) from the per-kind type codes. Fallbacks
	 * add GAP, plus 0 or 100, to globalDialogStyle to land on an alert or edit code: 100+100 =
	 * 200, 101+100 = 201, 100+200 = 300, 101+200 = 301.
	 */
	final static private int GAP = 100;
	final static private int DIALOG_GLOBAL_STYLE_DEFAULT = GAP;
	final static private int DIALOG_GLOBAL_STYLE_1 = GAP + 1;
	final static public int DIALOG_STYLE_ALERT_DEFAULT = 200;
	final static public int DIALOG_STYLE_ALERT_1 = 201;
	final static public int DIALOG_STYLE_ALERT_NOBUTTON = 202;
	final static public int DIALOG_STYLE_EDIT_DEFAULT = 300;
	final static public int DIALOG_STYLE_EDIT_1 = 301;
	final static public int DIALOG_STYLE_LIST_DEFAULT = 400;
	final static public int DIALOG_STYLE_LIST_SINGLE_CHOICE = 401;
	final static public int DIALOG_STYLE_LIST_MULTI_CHOICE = 402;
	final static public int DIALOG_STYLE_LIST_SINGLE_CHOICE_NOBUTTON = 403;
	final static public int DIALOG_STYLE_LIST_MULTI_CHOICE_NOBUTTON = 404;
	final static public int DIALOG_STYLE_LIST_DEFAULT_NOBUTTON = 405;
	final static public int DIALOG_STYLE_PROGRESS_DEFAULT = 500;
	final static public int DIALOG_STYLE_PROGRESS_1 = 501;
	
	final static public int DIALOG_GLOBAL_STYLE_SYSTEM = 0;
	
	
	/**
	 * Read by the alert, content and edit fallbacks. At its default of 100, alert and content
	 * fallbacks become 200 and edit fallbacks become 300.
	 */
	private static int globalDialogStyle = DIALOG_GLOBAL_STYLE_DEFAULT;
	
	
	/**
	 * Maps a type code to a layout and theme, starting from the base style and the alert layout
	 * and overriding them per case. Alert codes and any unlisted code therefore keep those
	 * starting values. Only the progress codes change the theme.
	 */
	private static DialogMaker$EasyDialogStyle getEasyDialogStyle(int dialogType){

		int style = R.style.style_easy_dialog;
		int layout = R.layout.easy_dialog_alert;
		//根据对话框类型设置初始ui与style
		
		switch(dialogType){
		case DIALOG_STYLE_ALERT_NOBUTTON:
			layout = R.layout.easy_dialog_alert_nobutton;
			break;
		case DIALOG_STYLE_EDIT_1:
		case DIALOG_STYLE_EDIT_DEFAULT:
			layout = R.layout.easy_dialog_edit;
			break;
		case DIALOG_STYLE_LIST_SINGLE_CHOICE:
		case DIALOG_STYLE_LIST_MULTI_CHOICE:
		case DIALOG_STYLE_LIST_DEFAULT:
				layout = R.layout.easy_dialog_list;
				break;
		case DIALOG_STYLE_LIST_SINGLE_CHOICE_NOBUTTON:
			layout = R.layout.easy_dialog_list_nobutton;
			break;
		case DIALOG_STYLE_LIST_MULTI_CHOICE_NOBUTTON:
			layout = R.layout.easy_dialog_list_nobutton;
			break;
		case DIALOG_STYLE_LIST_DEFAULT_NOBUTTON:
			layout = R.layout.easy_dialog_list_nobutton;
			break;
		case DIALOG_STYLE_PROGRESS_1:
		case DIALOG_STYLE_PROGRESS_DEFAULT:
			style = R.style.easy_dialog_progress;
			layout = R.layout.easy_dialog_progress;
			break;
		default:
			break;
		}
		DialogMaker$EasyDialogStyle e = new DialogMaker$EasyDialogStyle();
		e.layout = layout;
		e.theme = style;
		return e;
	}
	
	
	/**
	 * Uses the raw layout and theme ids as given, with no type mapping, and attaches no userInfo.
	 */
	public static EasyDialog createDialog(Context context,int dialogLayout,int style){
		return new EasyDialog$Builder(context).setTheme(style).setLayout(dialogLayout).create();
	}
	
	
	public static EasyDialog createAlertDialog(Context context,int dialogType,int icon,
			String title,String message,String [] buttonNames,EasyDialog$EasyDialogClickedLinstener el,Object userInfo,boolean isNightMode){
		// Only the two alert codes pass through. Any other code, including
		// DIALOG_STYLE_ALERT_NOBUTTON, is replaced by the global fallback.
		switch (dialogType) {
			case DIALOG_STYLE_ALERT_DEFAULT:
			case DIALOG_STYLE_ALERT_1:
				break;

			default://增加非提示对话框默认皮肤
				// With globalDialogStyle at 100 this yields 100+100+0 = 200, which is
				// DIALOG_STYLE_ALERT_DEFAULT and maps to the alert layout and base style.
				dialogType = globalDialogStyle + GAP+0;
				break;
		}
		DialogMaker$EasyDialogStyle easyDialogStyle = getEasyDialogStyle(dialogType);
		EasyDialog createDialog = new EasyDialog$Builder(context)
				.setTheme(easyDialogStyle.theme)
				.setLayout(easyDialogStyle.layout)
				.setIcon(icon)
				.setTitle(title)
				.setMessage(message)
				.setButtonNames(buttonNames)
				.setDialogClickListener(el)
				.create();
		if(createDialog!=null){
			createDialog.setUserInfo(userInfo);
		}
		return createDialog;
	}
	
	/**
	 * Works like createAlertDialog, but shows a caller-supplied view instead of a message and
	 * passes isNightMode to the builder. It also keeps DIALOG_STYLE_ALERT_NOBUTTON, so that code
	 * reaches the no-button alert layout.
	 */
	public static EasyDialog createContentDialog(Context context,int dialogType,int icon,
			String title,View contextView,String [] buttonNames,EasyDialog$EasyDialogClickedLinstener el,Object userInfo,boolean isNightMode){
		switch (dialogType) {
			case DIALOG_STYLE_ALERT_DEFAULT:
			case DIALOG_STYLE_ALERT_1:
			case DIALOG_STYLE_ALERT_NOBUTTON://不带按钮可以做用户自定义控件按钮+自定义控件模式
				break;

			default://增加非提示对话框默认皮肤
				dialogType = globalDialogStyle + GAP+0;
				break;
		}
		DialogMaker$EasyDialogStyle easyDialogStyle = getEasyDialogStyle(dialogType);
		EasyDialog createDialog = new EasyDialog$Builder(context)
				.setTheme(easyDialogStyle.theme)
				.setLayout(easyDialogStyle.layout)
				.setIcon(icon)
				.setTitle(title)
				.setContentView(contextView)
				.setButtonNames(buttonNames)
				.setDialogClickListener(el)
				.setNightMode(isNightMode)
				.create();
		if(createDialog!=null){
			createDialog.setUserInfo(userInfo);
		}
		return createDialog;
	}

	/**
	 * 创建输入型对话框
	 * 
	 * @param context
	 * @param dialogType
	 *            对话框样式
	 * @param icon
	 *            对话框图标
	 * @param title
	 *            标题
	 * @param inputAreas
	 *            输入区域 （可用EasyDialog$InputArea来辅助构建传其list进来）
	 * @param buttonNames
	 *            按钮名称
	 * @param el
	 *            监听器
	 * @param userInfo
	 *            传递的信息
	 */
	public static EasyDialog createEditDialog(Context context,int dialogType,int icon,
			String title,List inputAreas,String [] buttonNames,EasyDialog$EasyDialogClickedLinstener el,Object userInfo){
		switch (dialogType) {
			case DIALOG_STYLE_EDIT_DEFAULT:
			case DIALOG_STYLE_EDIT_1:
				break;

			default://增加非提示对话框默认皮肤
				// Adds 100 more than the alert fallback: at the default global style 100+100+100 =
				// 300, DIALOG_STYLE_EDIT_DEFAULT, which maps to the edit layout.
				dialogType = globalDialogStyle + GAP+100;
				break;
		}
		DialogMaker$EasyDialogStyle easyDialogStyle = getEasyDialogStyle(dialogType);
		EasyDialog createDialog = new EasyDialog$Builder(context)
				.setTheme(easyDialogStyle.theme)
				.setLayout(easyDialogStyle.layout)
				.setIcon(icon)
				.setTitle(title)
				.setInputAreas(inputAreas)
				.setButtonNames(buttonNames)
				.setDialogClickListener(el)
				.create();
		if(createDialog!=null){
			createDialog.setUserInfo(userInfo);
		}
		return createDialog;
	}
	
	
	
	
	/**
	 * 
	 * @param context
	 * @param dialogType 对话列表对话框
	 * @param icon  对话框图标
	 * @param title 标题
	 * @param listAdapter 列表适配器
	 * @param buttonNames 对话框按钮名称
	 * @param el 监听器
	 * @param userInfo 传递的自定义信息
	 */
	public static EasyDialog createListDialog(Context context,int dialogType,int icon,
			String title,ListAdapter listAdapter,String [] buttonNames,EasyDialog$EasyDialogClickedLinstener el,Object userInfo){
		// All six list codes pass through unchanged. Anything else becomes
		// DIALOG_STYLE_LIST_DEFAULT directly, without consulting globalDialogStyle.
		switch (dialogType) {
		case DIALOG_STYLE_LIST_DEFAULT:
		case DIALOG_STYLE_LIST_SINGLE_CHOICE:
		case DIALOG_STYLE_LIST_MULTI_CHOICE:
		case DIALOG_STYLE_LIST_SINGLE_CHOICE_NOBUTTON:
		case DIALOG_STYLE_LIST_MULTI_CHOICE_NOBUTTON:
		case DIALOG_STYLE_LIST_DEFAULT_NOBUTTON:
			break;

		default://增加非提示对话框默认皮肤
			dialogType = DIALOG_STYLE_LIST_DEFAULT;
			break;
		}
		DialogMaker$EasyDialogStyle easyDialogStyle = getEasyDialogStyle(dialogType);
		// The normalized type is also passed to setListType, so the list behaviour and the layout
		// come from the same code. The three NOBUTTON codes get the list_nobutton layout; the
		// other three get the list layout.
		EasyDialog createDialog = new EasyDialog$Builder(context)
				.setTheme(easyDialogStyle.theme)
				.setLayout(easyDialogStyle.layout)
				.setIcon(icon)
				.setTitle(title)
				.setListType(dialogType)
				.setAdapter(listAdapter)
				.setButtonNames(buttonNames)
				.setDialogClickListener(el)
				.create();
		if(createDialog!=null){
			createDialog.setUserInfo(userInfo);
		}
		return createDialog;
	}
	
	
	
	/**
	 * 
	 * @param context
	 * @param dialogType 对话列表对话框
	 * @param icon  对话框图标
	 * @param title 标题
	 * @param listItems 自定义的列表 可能为null
	 * @param selectedItems 选中的listItem
	 * @param buttonNames 对话框按钮名称
	 * @param el 监听器
	 * @param userInfo 传递的自定义信息
	 */
	public static EasyDialog createListDialog(Context context,int dialogType,int icon,
			String title,String [] listItems,boolean [] selectedItems,String [] buttonNames,EasyDialog$EasyDialogClickedLinstener el,Object userInfo){
		switch (dialogType) {
		case DIALOG_STYLE_LIST_DEFAULT:
		case DIALOG_STYLE_LIST_SINGLE_CHOICE:
		case DIALOG_STYLE_LIST_MULTI_CHOICE:
		case DIALOG_STYLE_LIST_SINGLE_CHOICE_NOBUTTON:
		case DIALOG_STYLE_LIST_MULTI_CHOICE_NOBUTTON:
		case DIALOG_STYLE_LIST_DEFAULT_NOBUTTON:
			break;
			
		default://增加非提示对话框默认皮肤
			dialogType = DIALOG_STYLE_LIST_DEFAULT;
			break;
		}
		DialogMaker$EasyDialogStyle easyDialogStyle = getEasyDialogStyle(dialogType);
		// Uses the same normalization as the adapter overload. Here setListItem receives the
		// items, the normalized type and selectedItems together.
		EasyDialog createDialog = new EasyDialog$Builder(context)
		.setTheme(easyDialogStyle.theme)
		.setLayout(easyDialogStyle.layout)
		.setIcon(icon)
		.setTitle(title)
		.setListItem(listItems, dialogType, selectedItems)
		.setButtonNames(buttonNames)
		.setDialogClickListener(el)
		.create();
		if(createDialog!=null){
			createDialog.setUserInfo(userInfo);
		}
		return createDialog;
	}
	
	
	public static EasyDialog createProgressDialog(Context context,int dialogType,int icon,String title,
			String message,boolean cancelable,Object userInfo){
		switch (dialogType) {
		case DIALOG_STYLE_PROGRESS_1:
		case DIALOG_STYLE_PROGRESS_DEFAULT:
			break;
		default://未知类型使用默认样式
			// 900 matches no case in getEasyDialogStyle, so an unrecognized progress type gets the
			// base theme and the alert layout rather than the progress ones.
			dialogType = 900;
			break;
		}
		DialogMaker$EasyDialogStyle easyDialogStyle = getEasyDialogStyle(dialogType);
		EasyDialog easyDialog = new EasyDialog$Builder(context)
		.setTheme(easyDialogStyle.theme)
		.setLayout(easyDialogStyle.layout)
		.setIcon(icon)
		.setTitle(title)
		.setMessage(message)
		.create();
		if(easyDialog!=null){
			easyDialog.setUserInfo(userInfo);
			// cancelable is applied to the created dialog itself, since the builder chain above
			// takes no cancel setting.
			easyDialog.setCancelable(cancelable);
		}
		return easyDialog;
	}
	
}
