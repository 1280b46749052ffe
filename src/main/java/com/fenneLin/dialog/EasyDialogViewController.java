/*
 * Builds and drives the content of a dialog window. Callers store title, message, icon, list data,
 * input areas, a custom view and button labels, either directly or through
 * EasyDialogViewParams.apply, and installContent then inflates the layout into the Window, settles
 * day or night backgrounds and fills each panel. Button taps travel as Messages: each button's tag
 * holds a Message prepared by setButton, the click listener sends a copy to ButtonHandler, and
 * ButtonHandler calls the listener's onButtonClick and may then post a dismiss message. List taps
 * call onListItemClick directly. Most setters only store a field, so they must run before
 * installContent; title, message and icon also update views already found.
 */
package com.fenneLin.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenneLin.R;
import com.fenneLin.config.Config$ReaderSec;
import com.fenneLin.dialog.EasyDialog$EasyDialogClickedLinstener;
import com.fenneLin.dialog.EasyDialog$InputArea;
import com.fenneLin.utils.GeneralUtil;
import com.fenneLin.utils.PluginUtilImpl;
import com.fenneLin.views.MyEditText;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EasyDialogViewController
{
	/**
	 * Accepted by setBackgroundResType; each value picks its own middle, title and button-panel
	 * drawables, with a day and a night variant.
	 */
	public final static int  KDlgMode_NoRound_Bottom = 1;
	public final static int  KDlgMode_NoRound_Top    = 2;
	
	private Context mContext;
	private CharSequence mTitle;				// 标题
	private CharSequence mMessage;				// 內容
	private Drawable mIcon;						// 图标
	ListAdapter mAdapter;						// 适配器(优先级比字符串数组要高)
	String mListItems[];							// 字符串数组
	boolean mSelectedListItems[];				// 多选, 单选默认选项
	/**
	 * Index of the item currently marked in single-choice mode. Both the adapter's getView and the
	 * click listener clear the flag at this index before marking a new one. It starts at 0, so the
	 * first item is treated as the previous choice.
	 */
	int lastSingleChoicePosition = 0;
	
	private int mIconId;
	private int mLayout;
	private Window mWindow;
	private int mGravity = Gravity.CENTER;	// 位置默认居中
	EasyDialog$EasyDialogClickedLinstener mDialogClickedListener;
	private int mListItemType;			// 类型(单选, 多选)
	
	private TextView mTitleTextView;
	private ListView mListView;
	private View mContentView;
	private ImageView mIconView;
	private TextView mMessageTextView;
	/**
	 * Window y offset applied in installContent. The constructor sets it from the screen shape,
	 * and setInitLayoutParam can replace it.
	 */
	private int mInitYOffset;
	private int mWindowAnim;
	
	private int mDialogDefaultWidth;
	private int mDialogDefaultHeight;
	private boolean iNightMode;								// 是否是夜间模式
	private List inputAreas;
	/**
	 * Drawable resource ids, where zero means unset. setDialogModle fills only the zero ones, so
	 * values from setBackgroundRes or setBackgroundResType win over the day/night defaults;
	 * buttonBg is always overwritten.
	 */
	private int rootLayouBg,titleBg,cbaBg,buttonBg;
	private int titleTextColor,buttonTextColor;
	boolean isDialogDismissAfterBtnClick;					// 点击按钮后关闭对话框
	/**
	 * Maps a button index to Object[]{label, Message or null}. setButton fills it and setupButtons
	 * reads it.
	 */
	private SparseArray mButtonMap;
	
	/**
	 * The window size defaults to wrap content. The handler is bound to the dialog here, so button
	 * messages built later by setButton target it.
	 */
	public EasyDialogViewController(Context context,EasyDialog easyDialog,Window window){
		mDialogDefaultWidth = WindowManager.LayoutParams.WRAP_CONTENT;
		mDialogDefaultHeight = WindowManager.LayoutParams.WRAP_CONTENT;
		mContext = context;
		mWindow = window;
		mHandler = new ButtonHandler(easyDialog);
		mButtonMap = new SparseArray(); 
		mIconId = -1;
		mLayout = R.layout.dialog_material_layout;
		isDialogDismissAfterBtnClick = false;
		//默认底部弹出
		mGravity = Gravity.BOTTOM;
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		// Wider than tall counts as landscape. For example, 1920x1080 gets a 30dp offset and
		// 1080x1920 gets 93dp, each converted to pixels.
		if(dm.widthPixels > dm.heightPixels) {
			//横向时底部偏移少些
			mInitYOffset = GeneralUtil.dip2px(mContext, 30);
		}else {
			mInitYOffset = GeneralUtil.dip2px(mContext, 93);
		}
	}
	/**
	 * Holds dialog settings before a controller exists; apply copies them over.
	 */
	public static class EasyDialogViewParams {
		public Context mContext;
		public int mLayout;
		public CharSequence mTitle;
		public CharSequence mMessage;
		public Drawable mIcon;
		public ListAdapter mAdapter;						// 适配器(优先级比字符串数组要高)
		public String mListItems[];							// 字符串数组
		public boolean mSelectedListItems[];				// 多选, 单选默认选项
		public int mListType;							// 类型(单选, 多选)
		public View mContentView;
		public int mIconId;		
		public boolean iNightMode = false;
		public boolean isDismissAfterClick;
		public List inputAreas;
		public String[] buttonNames;
		public EasyDialog$EasyDialogClickedLinstener dialogClickedListener;
		
		public EasyDialogViewParams(Context mContext){
			this.mContext = mContext;
		}
		
		/**
		 * Fields that are null, empty or not positive are skipped, so the controller keeps its own
		 * values for them. Night mode, the dismiss flag, input areas and buttons are always
		 * copied, even when null or false. If both a drawable and a positive icon id are given,
		 * both are stored, but setupTitlePanel shows the id. An adapter is passed together with
		 * mListType so setupListView can pick the choice mode.
		 */
		public void apply(EasyDialogViewController easyDialogViewController) {
			if(easyDialogViewController != null) {
				if(mIcon != null)easyDialogViewController.setIcon(mIcon);
				if(mIconId >= 0)easyDialogViewController.setIcon(mIconId);
				if(mTitle != null)easyDialogViewController.setTitle(mTitle);
				if(mMessage != null)easyDialogViewController.setMessage(mMessage);
				if(mLayout > 0 )easyDialogViewController.setmLayout(mLayout);
				if(mListItems != null && mListItems.length > 0)easyDialogViewController.setmListContent(mListItems, mSelectedListItems, mListType);
				if(mContentView != null )easyDialogViewController.setmContentView(mContentView);
				if(mAdapter != null) {
					easyDialogViewController.setmAdapter(mAdapter);
					easyDialogViewController.setmListItemType(mListType);
				}
				easyDialogViewController.setNightMode(iNightMode);
				easyDialogViewController.setDialogDismissAfterBtnClick(isDismissAfterClick);
				easyDialogViewController.setInputAreas(inputAreas);
				// With null names this still stores the listener, which list clicks also use, but
				// it leaves the existing buttons in place.
				easyDialogViewController.setButton(buttonNames, dialogClickedListener);
			}
		}
		
	}
	
	/**
	 * The handler keeps this only through a weak reference, so the caller must hold its own strong
	 * reference for the value to reach click callbacks.
	 */
	public void setUserInfo(Object userInfo) {
		mHandler.setUserInfo(userInfo);
	}

	/**
	 * Must run before setupView, which reads these ids. The text colours are resource ids,
	 * resolved through PluginUtilImpl's resources when they are applied.
	 */
	private void setDialogModle(){
		titleTextColor = R.color.dialog_title_text;
		buttonTextColor = R.color.dialog_disign_btn_text;
		{
			if(iNightMode){
				if(rootLayouBg == 0)rootLayouBg = R.drawable.star_night_dialog_middle_bg;
				if(titleBg == 0)titleBg = R.drawable.star_night_dialog_top_bg;
				if(cbaBg == 0)cbaBg = R.drawable.star_night_dialog_bottom_bg;
				buttonBg = R.drawable.star_night_dialog_btn_bg;
			}else{
				if(rootLayouBg == 0)rootLayouBg = R.drawable.star_white_dialog_middle_bg;
				if(titleBg == 0)titleBg = R.drawable.star_white_dialog_top_bg;
				if(cbaBg == 0)cbaBg = R.drawable.star_white_dialog_bottom_bg;
				buttonBg = R.drawable.star_white_dialog_btn_bg;
			}
		}
	}
	
	/**
	 * Padding is read before cbaBg is set and then put back, because a background drawable with
	 * its own padding replaces the view's padding. Buttons are rebuilt from mButtonMap on each
	 * call, and an empty map hides the panel.
	 */
	private void setupButtons(){
		LinearLayout mButtonPanel = (LinearLayout)mWindow.findViewById(R.id.dialog_button_apnl);
		if(mButtonPanel != null){
			final int paddingL = mButtonPanel.getPaddingLeft();
			final int paddingR = mButtonPanel.getPaddingRight();
			final int paddingT = mButtonPanel.getPaddingTop();
			final int paddingB = mButtonPanel.getPaddingBottom();
			mButtonPanel.setBackgroundResource(cbaBg);
			mButtonPanel.setPadding(paddingL, paddingT, paddingR, paddingB);
			
			if(mButtonMap.size() > 0){
				final int cnt = mButtonMap.size();
				// Each button gets an equal share. With 3 buttons each gets weight 0.333, and
				// every button from the second on also gets a 5dp left margin.
				float weight = 1.0f/cnt;
				mButtonPanel.removeAllViews();
				for(int i = 0;i < cnt;i++){
					// SparseArray keys come back in ascending order, so buttons appear in index
					// order. A second setButton replaces all earlier buttons.
					int buttonID = mButtonMap.keyAt(i);
					Object[] buttonInfo = (Object[])mButtonMap.get(buttonID);
					String buttonTxt = (String)buttonInfo[0];
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					params.weight = weight;
					params.gravity = Gravity.CENTER_VERTICAL;
					if(i > 0){
						params.leftMargin = GeneralUtil.dip2px(mContext, 5);
					}
					Button button = new Button(mContext);
					button.setText(buttonTxt);
					button.setSingleLine(true);
					button.setTextColor(PluginUtilImpl.getInstance().getResources().getColor(buttonTextColor));
					// The shared listener reads the Message from the tag, so the tag must be the
					// Message from setButton or null.
					button.setOnClickListener(mButtonHandler);
					button.setTag(buttonInfo[1]);
					
					button.setBackgroundResource(buttonBg);
					button.setTextSize(TypedValue.COMPLEX_UNIT_PX, PluginUtilImpl.getInstance().getResources().getDimension(R.dimen.dialog_button_textsize));
					button.setLayoutParams(params);
					mButtonPanel.addView(button);
				}
				mButtonPanel.setVisibility(View.VISIBLE);
			}else{
				mButtonPanel.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Called only when inputAreas is non-empty. For each area it adds an optional title label and
	 * a single-line edit text, and it stores the edit text back into the area so getTag can later
	 * read its text. The panel's earlier children are removed first.
	 */
	private void setupEditText(){
		LinearLayout inputApnl = (LinearLayout)mWindow.findViewById(R.id.dialog_content_apnl);
		
		if(inputAreas.size() > 0){
			final int cnt = inputAreas.size();
			inputApnl.removeAllViews();
			for(int i = 0;i < cnt;i++){
				EasyDialog$InputArea iArea = (EasyDialog$InputArea)inputAreas.get(i);
				LinearLayout.LayoutParams llP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				llP.gravity = Gravity.CENTER_HORIZONTAL;
				if(iArea.isShowTile){
					final TextView tt = new TextView(mContext);
					tt.setText(iArea.title);
					tt.setLayoutParams(llP);
					inputApnl.addView(tt);
				}
				llP.width = ViewGroup.LayoutParams.MATCH_PARENT;
				int height=PluginUtilImpl.getInstance().getResources().getDimensionPixelSize(R.dimen.dialog_input_edittext_height);
				llP.height= height;
				llP.leftMargin = GeneralUtil.dip2px(mContext, 5);
				llP.rightMargin = GeneralUtil.dip2px(mContext, 5);
				MyEditText et = new MyEditText(mContext);
				et.setTextSize(TypedValue.COMPLEX_UNIT_PX, PluginUtilImpl.getInstance().getResources().getDimension(R.dimen.dialog_input_edittext_textsize));
				et.setSingleLine(true);
				if(!TextUtils.isEmpty(iArea.hint))
					et.setHint(iArea.hint);
				et.setLayoutParams(llP);
				iArea.et = et;
				inputApnl.addView(et);
			}
			inputApnl.setVisibility(View.VISIBLE);
		}else{
			inputApnl.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Looks up the list view once and caches it, and returns quietly if the layout has none. A
	 * caller's adapter wins over mListItems: it is installed with the matching choice mode, and
	 * the method returns before any click listener is attached, so its clicks are not forwarded to
	 * mDialogClickedListener.
	 */
	private void setupListView(){
		if(mListView == null){
			mListView = (ListView)mWindow.findViewById(R.id.dialog_list);
			if(mListView == null)return;
		}
		mListView.setSelector(R.drawable.dialog_listitem_selectitem);
		OnItemClickListener listItemClickListener = null;
		ListAdapter adapter = null;
		// 401/403 单选, 402/404 多选
		if(401 == mListItemType || 403 == mListItemType || 402 == mListItemType || 404 == mListItemType){
			if(402 == mListItemType || 404 == mListItemType)mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			else mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			if(mAdapter != null){
				mListView.setAdapter(mAdapter);
				return ;
			}
			int choiceLayout = android.R.layout.select_dialog_multichoice;
			if(402 == mListItemType || 404 == mListItemType){
				adapter = new ArrayAdapter(mContext, choiceLayout, android.R.id.text1,mListItems){
					public View getView(int position, View convertView,
							ViewGroup parent) {
						// As each row is built, the item is checked in the ListView when its flag
						// is set in mSelectedListItems. Rows whose flag is unset are not unchecked
						// here.
						View v = super.getView(position, convertView, parent);
						if(mSelectedListItems != null && (mSelectedListItems.length > position)){
							if(mSelectedListItems[position]){
								mListView.setItemChecked(position, true);
							}
							
						}
						return v;
					}
				};
				listItemClickListener = new OnItemClickListener() {
					public void onItemClick(AdapterView parent, View view,
							int position, long id) {
						Object item = null;
						boolean isChecked = false;
						if(mSelectedListItems != null && (mSelectedListItems.length > position)){
							// Toggles the caller's array in place, so it reflects the picks after
							// the dialog closes. The listener gets Object[]{label, Boolean
							// checked}; without a flag array, checked is always false.
							mSelectedListItems[position] = !mSelectedListItems[position];
							isChecked = mSelectedListItems[position];
						}	
						final Object[] info = new Object[2];
						info[0] = mListItems[position];
						info[1] = isChecked;
						
						item = info;
						
						if(mDialogClickedListener != null)mDialogClickedListener.onListItemClick(mHandler.getEasyDialog(),mHandler.getUserInfo(), item, position);
						
					}
				};
			}else{
				choiceLayout = R.layout.easy_dialog_singlechoice_item;
				adapter = new ArrayAdapter(mContext, choiceLayout, android.R.id.text1,mListItems){
					public View getView(int position, View convertView,
							ViewGroup parent) {
						// As rows are built, the single check moves to the flagged row. The
						// earlier position is cleared in both the ListView and the array, so only
						// one flag stays true.
						View v = super.getView(position, convertView, parent);
						if(mSelectedListItems != null && (mSelectedListItems.length > position)){
							if(mSelectedListItems[position]){
								mListView.setItemChecked(lastSingleChoicePosition, false);
								if(lastSingleChoicePosition != position)mSelectedListItems[lastSingleChoicePosition] = false;
								mListView.setItemChecked(position, true);
								lastSingleChoicePosition = position;
							}
							
						}
						return v;
					}
				};
				
				listItemClickListener = new OnItemClickListener() {
					public void onItemClick(AdapterView parent, View view,
							int position, long id) {
						Object item = null;
						boolean isChecked = false;
						if(mSelectedListItems != null && (mSelectedListItems.length > position)){
							// Clears the previous pick, then toggles this one. Example: with last
							// pick 0, tapping 2 gives [0]=false, [2]=true and last=2. Tapping 2
							// again sets [2]=false and then toggles it back to true, so a single
							// choice cannot be deselected by tapping.
							mSelectedListItems[lastSingleChoicePosition] = false;
							mSelectedListItems[position] = !mSelectedListItems[position];
							lastSingleChoicePosition = position;
							isChecked = mSelectedListItems[position];
						}
						final Object[] info = new Object[2];
						info[0] = mListItems[position];
						info[1] = isChecked;
						item = info;
						
						if(mDialogClickedListener != null)mDialogClickedListener.onListItemClick(mHandler.getEasyDialog(),mHandler.getUserInfo(), item, position);
					}
				};
			}
		} else if (400 == mListItemType || 405 == mListItemType) {
			// Plain list for codes 400 and 405: there is no check state, and the listener gets the
			// label string itself instead of an array.
			mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
			if (mAdapter != null) {
				mListView.setAdapter(mAdapter);
				return;
			}
			adapter = new ArrayAdapter<String>(mContext,
					R.layout.simple_list_item, android.R.id.text1, mListItems);
			listItemClickListener = new OnItemClickListener() {
				public void onItemClick(AdapterView parent, View view,
						int position, long id) {
					if (mDialogClickedListener != null)
						mDialogClickedListener.onListItemClick(
								mHandler.getEasyDialog(),
								mHandler.getUserInfo(), mListItems[position],
								position);
				}

			};
		}
		// Reached only when no caller adapter was installed.
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(listItemClickListener);
	}
	
	/**
	 * Returns false only when there is neither title text nor an icon, so setupView can hide the
	 * whole title panel. A positive icon id is preferred over a drawable, and the icon view is
	 * hidden when neither is present.
	 */
	private boolean setupTitlePanel(){
		boolean hasTitle = true;
		
		View titlePanel = mWindow.findViewById(R.id.dialog_title_panel);
		{
			// 设置背景后恢复原有的padding
			final int paddingL = titlePanel.getPaddingLeft();
			final int paddingR = titlePanel.getPaddingRight();
			final int paddingT = titlePanel.getPaddingTop();
			final int paddingB = titlePanel.getPaddingBottom();
			titlePanel.setBackgroundResource(titleBg);
			titlePanel.setPadding(paddingL, paddingT, paddingR, paddingB);
		}
		mTitleTextView = (TextView)mWindow.findViewById(R.id.dialog_title);
		
		mTitleTextView.setTextColor(PluginUtilImpl.getInstance().getResources().getColor(titleTextColor));
		
		final boolean hasTextTitle = mTitle != null;
		{
			mIconView = (ImageView)mWindow.findViewById(R.id.dialog_title_icon);
			
			final boolean showTitle = hasTextTitle;
			
			if(!showTitle){
				mTitleTextView.setVisibility(View.GONE);
			}else{
				mTitleTextView.setText(mTitle);
			}
			boolean hasIcon = false;
			if(mIconId > 0){
				hasIcon = true;
				mIconView.setImageResource(mIconId);
			}else if(mIcon != null){
				hasIcon = true;
				mIconView.setImageDrawable(mIcon);
				
			}else if(mIconView != null){
				mIconView.setVisibility(View.GONE);
			}
			if(!hasIcon && !showTitle){
				hasTitle = false;
			}
		}
		
		return hasTitle;
	}
	/**
	 * Order matters. Edit texts and the custom view share dialog_content_apnl, and the custom-view
	 * step clears that panel, so a custom view replaces any input areas. Buttons are set up last.
	 */
	private void setupView() {
		 RelativeLayout mDialogContent = (RelativeLayout)mWindow.findViewById(R.id.dialog_content);
		 mDialogContent.setBackgroundResource(rootLayouBg);
		// title
		boolean hasTitle = setupTitlePanel();
		if (!hasTitle) {
			View mTitleFrame = mWindow.findViewById(R.id.dialog_title_panel);
			if (mTitleFrame != null)
				mTitleFrame.setVisibility(View.GONE);
		}
		
		// 输入框
		if(inputAreas != null && inputAreas.size() > 0){
			setupEditText();
		}
		
		// 选择项
		if(mListItems != null && mListItems.length > 0 || mAdapter != null){
			setupListView();
		}
		
		// 说明
		if (mMessage != null) {
			mMessageTextView = (TextView)mWindow.findViewById(R.id.dialog_text);
			mMessageTextView.setVisibility(View.VISIBLE);
			mMessageTextView.setText(mMessage);
		}
		
		// 自定义区域
		if(mContentView != null){
			// A View can have only one parent, so it is detached from any earlier parent before it
			// is added here.
			final ViewParent parent = mContentView.getParent();
			if(parent != null)((ViewGroup)parent).removeView(mContentView);
			final LinearLayout inputApnl = (LinearLayout)mWindow.findViewById(R.id.dialog_content_apnl);
			inputApnl.removeAllViews();
			final LinearLayout.LayoutParams llP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			inputApnl.addView(mContentView,llP);
		}
		// 按钮
		setupButtons();
	}

	/**
	 * When non-null, getTag returns this instead of the input-area map.
	 */
	private Object mTag;
	private ButtonHandler mHandler;
	
	public List getInputAreas() {
		return inputAreas;
	}
	/**
	 * Returns mTag if set; otherwise it builds a map from each input area's key to its current
	 * edit text content. setupEditText creates those edit texts, so the map can only be built
	 * after installContent has laid out the inputs. Duplicate keys keep the text of the last area.
	 * ButtonHandler passes this value to onButtonClick.
	 */
	public Object getTag() {
		Object result = null;
		if(mTag != null) {
			result = mTag;
		}else if(inputAreas != null){
			Map tempMap = new HashMap();
			Iterator iterator = inputAreas.iterator();
			while(iterator.hasNext()) {
				EasyDialog$InputArea areas = (EasyDialog$InputArea)iterator.next();
				tempMap.put(areas.key, areas.et.getText().toString());
			}
			result = tempMap;
		}
		return result;
	}
	public Object getUserInfo() {
		return mHandler.getUserInfo();
	}
	public ListView getmListView() {
		return mListView;
	}
	/**
	 * Call this once before the window shows, since requestFeature is only allowed before
	 * setContentView. Top gravity turns off the window animation, but a non-zero mWindowAnim from
	 * setInitLayoutParam replaces that. Background ids are settled before setupView uses them.
	 */
	public void installContent() {
		mWindow.requestFeature(Window.FEATURE_NO_TITLE);
		mWindow.setContentView(mLayout);
		mWindow.setLayout(mDialogDefaultWidth, mDialogDefaultHeight);
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		lp.gravity = mGravity;
		// y is measured from the edge named by the gravity, so with the default BOTTOM gravity it
		// raises the dialog by mInitYOffset pixels.
		lp.y = mInitYOffset;
		if(mGravity == Gravity.TOP){
			mWindow.setWindowAnimations(R.style.dlgNoAnim);
		}
		if(mWindowAnim != 0)mWindow.setWindowAnimations(mWindowAnim);
		setDialogModle();
		setupView();
	}
		
	public boolean isDialogDismissAfterBtnClick() {
		return isDialogDismissAfterBtnClick;
	}

	public void setBackgroundRes(int rootLayouBg) {
		this.rootLayouBg = rootLayouBg;
	}
	/**
	 * Picks day or night drawables from the global Config$ReaderSec.iNightmode flag, not from this
	 * controller's iNightMode, and sets all three background ids. Any other resType leaves them
	 * unchanged. Call it before installContent so setDialogModle keeps the values.
	 */
	public void setBackgroundResType(int resType) {
		if(resType == KDlgMode_NoRound_Bottom) {
			if(Config$ReaderSec.iNightmode) {
				rootLayouBg = R.drawable.star_night_dialog_middle_nr_bottom_bg;
				titleBg = R.drawable.dialog_night_nr_title_bg;
				cbaBg = R.drawable.dialog_night_nr_bottom_bg;
			}else{
				rootLayouBg = R.drawable.star_white_dialog_middle_nr_bottom_bg;
				titleBg = R.drawable.dialog_white_nr_title_bg;
				cbaBg = R.drawable.dialog_white_nr_bottom_bg;
			}
		}else if(resType == KDlgMode_NoRound_Top) {
			if(Config$ReaderSec.iNightmode) {
				rootLayouBg = R.drawable.star_night_dialog_middle_nr_top_bg;
				titleBg = R.drawable.dialog_night_nr_title_bg;
				cbaBg = R.drawable.dialog_night_nr_bottom_bg;
			}else{
				rootLayouBg = R.drawable.star_white_dialog_middle_nr_top_bg;
				titleBg = R.drawable.dialog_white_nr_title_bg;
				cbaBg = R.drawable.dialog_white_nr_bottom_bg;
			}
		}
	}
	
	/**
	 * The listener is stored for list clicks even when buttonTexts is null. Button index i gets a
	 * Message with what=i and obj=handler, targeting ButtonHandler. With no handler the Message is
	 * null, and a tap only triggers the optional dismiss.
	 */
	public void setButton(String buttonTexts[], EasyDialog$EasyDialogClickedLinstener handler) {
		mDialogClickedListener = handler;
		if(buttonTexts != null){
			mButtonMap.clear();
			for(int i=0;i<buttonTexts.length;i++){
				Object[] buttonInfo = new Object[2];
				Message message = null;
				if(handler != null) {
					message =mHandler.obtainMessage(i,handler);
				}
				buttonInfo[0] = buttonTexts[i];
				buttonInfo[1] = message;
				mButtonMap.put(i, buttonInfo);
			}
		}
	}
	public void setCunstomGravity(int gravity) {
		mGravity = gravity;
	}
	public void setDialogDefaultWindowSize(int width, int height) {
		mDialogDefaultWidth = width;
		mDialogDefaultHeight = height;
	}
	public void setDialogDismissAfterBtnClick(boolean b) {
		isDialogDismissAfterBtnClick = b;
		
	}
	/**
	 * Zero is ignored and the earlier id is kept. Negative ids are stored but never shown, because
	 * setupTitlePanel needs a positive id.
	 */
	public void setIcon(int iconId) {
		if(0 != iconId) {
			mIconId = iconId;
			if (mIconView != null) {
				if (mIconId > 0) {
					mIconView.setImageResource(mIconId);
				} else if (mIconId == 0) {
					mIconView.setVisibility(View.GONE);
				}
			}
		}
	}
	
	public void setIcon(Drawable icon) {
		mIcon = icon;
		if ((mIconView != null) && (mIcon != null)) {
			mIconView.setImageDrawable(mIcon);
		}
	}
	
	public void setInitLayoutParam(int gravity,int offset,int anim) {
		mGravity = gravity;
		mInitYOffset = offset;
		mWindowAnim = anim;
	}
	public void setInputAreas(List inputAreas) {
		this.inputAreas = inputAreas;
	}
	/**
	 * Before installContent, mMessageTextView is null, so only the field is stored and setupView
	 * shows it later.
	 */
	public void setMessage(CharSequence mMessage) {
		this.mMessage = mMessage;
		if(mMessageTextView != null){
			mMessageTextView.setVisibility(View.VISIBLE);
			mMessageTextView.setText(mMessage);
		}
	}
	public void setNightMode(boolean iNightMode) {
		this.iNightMode = iNightMode;
	}
	public void setTag(Object tag) {
		mTag = tag;
	}
	public void setTitle(CharSequence title) {
		mTitle = title;
		if(mTitleTextView != null){
			mTitleTextView.setText(mTitle);
		}
	}
	public void setmAdapter(ListAdapter mAdapter) {
		this.mAdapter = mAdapter;
	}
	public void setmContentView(View contentView) {
		mContentView = contentView;
	}
	public void setmLayout(int layout) {
		mLayout = layout;
	}
	
	/**
	 * The type code is stored with the array. List clicks toggle the flag array in place; it may
	 * be null or shorter than the list, and rows without a flag report unchecked.
	 */
	public void setmListContent(String listItems[], boolean selectedListItems[], int itemType) {
		mListItems = listItems;
		mListItemType = itemType;
		mSelectedListItems = selectedListItems;
	}
	public void setmListItemType(int mListItemType) {
		this.mListItemType = mListItemType;
	}
	/**
	 * Holds the dialog and the user info through weak references, so it does not keep them alive.
	 * Once they are collected, getEasyDialog and getUserInfo return null.
	 */
	final static class ButtonHandler extends Handler {
		
		/**
		 * Negative so it cannot collide with button indices, which start at 0.
		 */
		public static final int MSG_DISMISS_DIALOG = -0x01;
		
		private WeakReference mDialog;
		private WeakReference userInfo;
		public ButtonHandler(EasyDialog dialog) {
			mDialog = new WeakReference(dialog);
		}
		
		public EasyDialog getEasyDialog() {
			return (EasyDialog)mDialog.get();
		}

		public Object getUserInfo() {
			return userInfo == null ? null : userInfo.get();
		}
		/**
		 * A button message carries the listener in obj and the button index in what. The listener
		 * gets the dialog, the user info, the dialog's tag and that index.
		 */
		public void handleMessage(Message msg) {
			switch (msg.what) {
					case MSG_DISMISS_DIALOG:
						((EasyDialog) mDialog.get()).dismiss();
						break;
					default:
						((EasyDialog$EasyDialogClickedLinstener)msg.obj).onButtonClick((EasyDialog) mDialog.get(), userInfo == null?null:userInfo.get(), ((EasyDialog) mDialog.get()).getTag(), msg.what); 
			}
		}

		public void setUserInfo(Object userInfo) {
			this.userInfo = new WeakReference(userInfo);
		}
			
	}
	/**
	 * Sends a copy made with Message.obtain, because a sent Message is recycled after it is
	 * handled; the original stays on the button for later taps. The click message is queued before
	 * the dismiss message, so the listener runs before dismiss when both apply.
	 */
	private OnClickListener mButtonHandler = new OnClickListener(){
		public void onClick(View view) {
			Object tag = view.getTag();
			Message message = (Message)tag;
			if (message != null) {
				Message.obtain(message).sendToTarget();
			}
			if(isDialogDismissAfterBtnClick){
				mHandler.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG).sendToTarget();
			}
		}
	};

}
