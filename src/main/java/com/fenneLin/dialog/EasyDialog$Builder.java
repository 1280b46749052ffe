package com.fenneLin.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListAdapter;

import java.util.List;

/**
 * EasyDialog构造类 <br>
 * @see EasyDialog 
 * @see EasyDialogViewController
 */
public class EasyDialog$Builder {
	/**
	 * Collects every setting until create(). The theme is kept apart because it goes to the Dialog
	 * constructor rather than into the params.
	 */
	private final EasyDialogViewController.EasyDialogViewParams P;
    private int mTheme;

    /**
     * Constructor using a context for this builder and the {@link EasyDialog} it creates.
     */
    public EasyDialog$Builder(Context context) {
        // Starts from the fixed default style, since resolveDialogTheme ignores its arguments;
        // setTheme can replace it.
        this(context, EasyDialog.resolveDialogTheme(context,0));
    }

    /**
     * Constructor using a context and theme for this builder and
     * the {@link EasyDialog} it creates.
     */
    public EasyDialog$Builder(Context context, int theme) {
        P = new EasyDialogViewController.EasyDialogViewParams(context);
        mTheme = theme;
    }
    /**
     * Creates a {@link EasyDialog} with the arguments supplied to this builder.
     */
    public EasyDialog create() {     
    		// Each call builds a new, unshown dialog from the current params. Repeated calls hand
    		// the same adapter, view and listener objects to every dialog.
    		EasyDialog dialog = new EasyDialog(P.mContext,mTheme);
            P.apply(dialog.getDialogController());
            return dialog;

    }
    
    /**
     * Sets a list adapter whose items are displayed in the dialog as the content.
     */
    public EasyDialog$Builder setAdapter(ListAdapter adapter) {
        P.mAdapter = adapter;
        return this;
    }
    
   
    /**
     * 设置对话按钮名称
     * @param btnNames 按钮名称
     */
	public EasyDialog$Builder setButtonNames(String[] btnNames) {
		P.buttonNames = btnNames;
		return this;
	}
    

    /**
     * Set the view to display in that dialog.
     */
    public EasyDialog$Builder setContentView(View view) {
        P.mContentView = view;
        return this;
    }

    /** 
     * Sets {@link EasyDialog$EasyDialogClickedLinstener}
     */       
	public EasyDialog$Builder setDialogClickListener(
			EasyDialog$EasyDialogClickedLinstener dialogClickLinstener) {
		P.dialogClickedListener = dialogClickLinstener;
		return this;
	}
	
	/**
	 * 设置监听到点击动作是否销毁该对话框
	 * @param dismiss
	 */
	public EasyDialog$Builder setDismissAfterClick(boolean dismiss){
		P.isDismissAfterClick = dismiss;
		return this;
	}


    /**
     * Set the resource id of the {@link Drawable} to be used in the title. 
     */
    public EasyDialog$Builder setIcon(int iconId) {
        P.mIconId = iconId;
        return this;
    }
    
    /**
     * Set the {@link Drawable} to be used in the title.
     */
    public EasyDialog$Builder setIcon(Drawable icon) {
        // The drawable and the resource id are stored separately; setting one does not clear the
        // other.
        P.mIcon = icon;
        return this;
    }
	
	/**
	 * 设置需要输入项的对话框的输入选项
	 * @param inputAreas 输入选项<br>
	 * eg：<br>
	 * List inputarea = new ArrayList<EasyDialog$InputArea>();<br>
	 * EasyDialog$InputArea e = new EasyDialog$InputArea("name", "元数据", "元数据", false);<br>
	 * inputarea.add(e);<br>
	 * e = new EasyDialog$InputArea("name", "元数据", "元数据", false);<br>
	 * inputarea.add(e);
	 */
	public EasyDialog$Builder setInputAreas(List inputAreas) {
		P.inputAreas = inputAreas;
		return this;
	}


    /**
   	 * Sets the layout resource id to be inflated for the dialog.
   	 * 
   	 * @param layoutResId id to be inflated
   	 * @return this instance of {@link EasyDialog$Builder} 
   	 * for further configuration. 
   	 */
	 public EasyDialog$Builder setLayout(int layoutResId){
		 P.mLayout = layoutResId;
		 return this;
	 }


    /**
     * Set the list items  to be displayed in the dialog.
     */
    public EasyDialog$Builder setListItem(String[] listItems,int listType,boolean [] selectedItems) {
        // Also sets the list type, so whichever of this and setListType is called last wins.
        P.mListItems = listItems;
        P.mListType = listType;
        P.mSelectedListItems = selectedItems;
        return this;
    }
    
	/**
	 * 设置列表类型
	 * @param listType 列表类型
	 */
	public EasyDialog$Builder setListType(int listType) {
		P.mListType = listType;
		return this;
	}
    
    /**
     * Set a message to be used in the dialog. Either
     * resId or message should be set.
     */
    public EasyDialog$Builder setMessage(CharSequence message) {
        P.mMessage = message;
        return this;
    }


    /**
     * Set a message to be used in the dialog. Either
     * resId or message should be set.
     */
    public EasyDialog$Builder setMessage(int messageId) {
        // Text is resolved now from the context; an unknown id throws Resources.NotFoundException.
        P.mMessage = P.mContext.getText(messageId);
        return this;
    }
    
    /**
     * 设置是否使用夜间模式
     * @param nightMode
     */
	public EasyDialog$Builder setNightMode(boolean nightMode) {
		P.iNightMode = nightMode;
		return this;
	}
	
	/**
	 * 设置dialog theme资源Id
	 * @param theme
	 */
	public EasyDialog$Builder setTheme(int theme){
		// Read only in create(), so it must be called before create to take effect.
		mTheme = theme;
		return this;
	}


    /**
     * Set the title using the given resource id.
     */
    public EasyDialog$Builder setTitle(int titleId) {
        // Text is resolved immediately, so a later change of resources does not update it.
        P.mTitle = P.mContext.getText(titleId);
        return this;
    }

    /**
     * Set the title displayed in the dialog.
     */
    public EasyDialog$Builder setTitle(CharSequence title) {
        P.mTitle = title;
        return this;
    }
    
    
    /**
     * Creates a {@link EasyDialog} with the arguments supplied to this builder and
     * shows the dialog.
     */
    public EasyDialog show() {
        // Creates and shows in one step; each call makes a new dialog.
        EasyDialog dialog = create();
        dialog.show();
        return dialog;
    }

}
