/*
 * A navigation panel that shows one book section: a title, an optional intro, three fixed featured
 * books with covers, and a column of further books built from inflated detail rows. Once inflation
 * is done, onFinishInflate runs InitView to find the child views and apply the skin; SetNaviData
 * then fills them. The first SetNaviData call with extra books creates the rows, and later calls
 * reuse them, hiding rows that get no data. Clicks go to onClick, which opens either a book list
 * or a book detail screen through ActivityStack.
 */
package com.fenneLin.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenneLin.activityComm.Cmcc_BsGeneralBooksList;
import com.fenneLin.activityComm.R;
import com.fenneLin.activityComm.Ydx_BsBookDetail_v2;
import com.fenneLin.activityManager.ActivityStack;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.imageCache.ImageStore;
import com.fenneLin.utils.CommonResource;
import com.fenneLin.utils.GeneralUtil;

import java.util.List;

public class Navi_5_Fragment extends MNaviFragmentAbstract implements MNaviFragment,OnClickListener {
	private AlignedTextView iIntroAtv;
	private TextView iTitleTv;
	private UnderlineTextView iMoreTv;
	
	private ImageView iFirstItem_CoverIv;
	private TextView iFirstItem_NameTv;
	private TextView iFirstItem_DescTv;
	
	private ImageView iSecondItem_CoverIv;
	private TextView iSecondItem_NameTv;
	private TextView iSecondItem_DescTv;
	
	private ImageView iThirdItem_CoverIv;
	private TextView iThirdItem_NameTv;
	private TextView iThirdItem_DescTv;
	private LinearLayout iOtherItemFl;
	/**
	 * Creates exactly KNaviSecondCount_v2 rows whatever the data size, so DoUpdateOtherBooks can
	 * later cast child i for every index in that range; rows beyond the data are created empty and
	 * hidden. An empty list adds nothing, so the container stays empty and the next SetNaviData
	 * lays the rows out again.
	 */
	private void DoLayoutOtherBooks(List<BookMeta.MBookSimpleInfo> data)
	{
		int dataCount=data.size();
		if (dataCount>0){
			int margin=GeneralUtil.dip2px(getContext(),KNaviItemYMargin);
			for(int i=0;i<KNaviSecondCount_v2;i++){
				RelativeLayout itemView;
				if (i<dataCount){
					itemView=NewSecondItem(data.get(i));
				}
				else {
					itemView=NewSecondItem(null);
					itemView.setVisibility(View.GONE);
				}
				// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height; the row is inflated
				// without a parent, so these params are the only ones it gets.
				LinearLayout.LayoutParams flp=new LinearLayout.LayoutParams(-1,-2);
				flp.bottomMargin=margin;
				iOtherItemFl.addView(itemView,flp);
			}
		}
	}
	
	/**
	 * Expects the container to hold the rows from DoLayoutOtherBooks; null counts as zero books,
	 * so every row is hidden.
	 */
	private void DoUpdateOtherBooks(List<BookMeta.MBookSimpleInfo> data){
		int dataCount=data!=null?data.size():0;
		for(int i=0;i<KNaviSecondCount_v2;i++){
			Navi_BookDetailItem itemView=(Navi_BookDetailItem)iOtherItemFl.getChildAt(i);
			if (i<dataCount){
				itemView.setVisibility(View.VISIBLE);
				itemView.SetNaviData(data.get(i));
			}
			else {
				itemView.setVisibility(View.GONE);
			}
		}
	}
	
	private RelativeLayout NewSecondItem(BookMeta.MBookSimpleInfo info){
		// The context must be an Activity for its inflater, and iExtParam must hold a String, or
		// these casts throw.
		Navi_BookDetailItem itemView=(Navi_BookDetailItem)((Activity)getContext()).getLayoutInflater().inflate(R.layout.xml_navi_bookdetailitem, null);
		itemView.SetHeadDrawable(iHeadBmp);
		itemView.SetHeadDesc((String)iExtParam, iEmphasisBgColor);
		itemView.SetTailClicked(true);
		itemView.SetTailType(1);
		itemView.SetIndDrawable(iSingleHeadDrawable);
		itemView.setOnClickListener(this);
		itemView.SetNaviData(info);
		if (info!=null)
			itemView.setVisibility(View.VISIBLE);
		else
			itemView.setVisibility(View.GONE);
		return itemView;
	}
	
	@Override
	protected void InitView(){
		super.InitView();
		iIntroAtv=(AlignedTextView)findViewById(R.id.item_IntroTv);
		// The intro is capped at five lines, with 7dp of line spacing converted to pixels.
		iIntroAtv.setMaxLines(5);
		iIntroAtv.setClickable(false);
		iIntroAtv.setLineSpacing(GeneralUtil.dip2px(getContext(),7.0f));
		iTitleTv=(TextView)findViewById(R.id.TitleTv);
		iMoreTv=(UnderlineTextView)findViewById(R.id.MoreTv);
		iMoreTv.SetUnderline(false);
		iMoreTv.setOnClickListener(this);
		
		iFirstItem_CoverIv=(ImageView)findViewById(R.id.firstCoverIv);
		iFirstItem_NameTv=(TextView)findViewById(R.id.firstNameTv);
		iFirstItem_DescTv=(TextView)findViewById(R.id.firstDescTv);
		
		iSecondItem_CoverIv=(ImageView)findViewById(R.id.secondCoverIv);
		iSecondItem_NameTv=(TextView)findViewById(R.id.secondNameTv);
		iSecondItem_DescTv=(TextView)findViewById(R.id.secondDescTv);
		
		iThirdItem_CoverIv=(ImageView)findViewById(R.id.thirdCoverIv);
		iThirdItem_NameTv=(TextView)findViewById(R.id.thirdNameTv);
		iThirdItem_DescTv=(TextView)findViewById(R.id.thirdDescTv);
		iOtherItemFl=(LinearLayout)findViewById(R.id.OtherItemFl);
		// Runs last because UpdateSkin sets colors on every view field found above.
		UpdateSkin();
	}
	
	@Override 
	public void SetNaviData(String title,int typeKey,List<BookMeta.MBookSimpleInfo> data,String intro){
		// Null or empty data returns early and leaves the previous content on screen.
		if (data==null)
			return;
		int dataCount=data.size();
		if (dataCount<=0)
			return;
		// When the skin changed since the last call, the skin is refreshed before this call's
		// data is applied.
		if(CommonResource.iCurSkinHashValue!=iLastSkinHashValue){
			iLastSkinHashValue=CommonResource.iCurSkinHashValue;
			UpdateSkin();
		}
		
		if (intro!=null && intro.length()>0){

			iIntroAtv.setVisibility(View.VISIBLE);
			iIntroAtv.setText(intro);
		}else {
			iIntroAtv.setVisibility(View.GONE);
			
		}
		iTitleTv.setText(title);
		iMoreTv.setTag(typeKey);
		
		// The parent of each name view is the click target and carries the book on JX_BOOKITEM_OBJ,
		// which onClick reads back.
		BookMeta.MBookSimpleInfo firstInfo=data.get(0);
		((View)iFirstItem_NameTv.getParent()).setTag(R.id.JX_BOOKITEM_OBJ,firstInfo);
		((View)iFirstItem_NameTv.getParent()).setOnClickListener(this);
		iFirstItem_NameTv.setText(firstInfo.iName);
		iFirstItem_DescTv.setText(firstInfo.iCategory);
		// The large cover is used when present, and the thumbnail otherwise; the chosen value is
		// stored under HytagTag2 before ImageStore.SetImageViewBitmap is called on the view.
		if (firstInfo.iBigCover!=null && firstInfo.iBigCover.length()>0)
			iFirstItem_CoverIv.setTag(R.id.HytagTag2, firstInfo.iBigCover);
		else
			iFirstItem_CoverIv.setTag(R.id.HytagTag2, firstInfo.iThumb);
		ImageStore.Instance().SetImageViewBitmap(iFirstItem_CoverIv, true);
		
		// Indexing items 1 and 2 means the list needs at least three entries, or get throws.
		BookMeta.MBookSimpleInfo secondInfo=data.get(1);
		((View)iSecondItem_NameTv.getParent()).setTag(R.id.JX_BOOKITEM_OBJ,secondInfo);
		((View)iSecondItem_NameTv.getParent()).setOnClickListener(this);
		iSecondItem_NameTv.setText(secondInfo.iName);
		iSecondItem_DescTv.setText(secondInfo.iCategory);
		if (secondInfo.iBigCover!=null && secondInfo.iBigCover.length()>0)
			iSecondItem_CoverIv.setTag(R.id.HytagTag2, secondInfo.iBigCover);
		else
			iSecondItem_CoverIv.setTag(R.id.HytagTag2, secondInfo.iThumb);
		ImageStore.Instance().SetImageViewBitmap(iSecondItem_CoverIv, true);
		
		BookMeta.MBookSimpleInfo thirdInfo=data.get(2);
		((View)iThirdItem_NameTv.getParent()).setTag(R.id.JX_BOOKITEM_OBJ,thirdInfo);
		((View)iThirdItem_NameTv.getParent()).setOnClickListener(this);
		iThirdItem_NameTv.setText(thirdInfo.iName);
		iThirdItem_DescTv.setText(thirdInfo.iCategory);
		if (thirdInfo.iBigCover!=null && thirdInfo.iBigCover.length()>0)
			iThirdItem_CoverIv.setTag(R.id.HytagTag2, thirdInfo.iBigCover);
		else
			iThirdItem_CoverIv.setTag(R.id.HytagTag2, thirdInfo.iThumb);
		ImageStore.Instance().SetImageViewBitmap(iThirdItem_CoverIv, true);
		
		// Extra books start after the first KNaviFirstCount_v2 entries and are capped at
		// KNaviSecondCount_v2, with the end clamped to the list size. For example, if these were 3
		// and 4 and five books arrived, subList(3,5) would give two books, and the other two rows
		// would be hidden.
		int startIndex=KNaviFirstCount_v2;
		int endIndex=KNaviSecondCount_v2+startIndex;
		if(endIndex>dataCount)
			endIndex=dataCount;
		List<BookMeta.MBookSimpleInfo>  secondBooks=data.subList(startIndex,endIndex);
		int secondCount=iOtherItemFl.getChildCount();
		// No children means the rows were never created, so this call lays them out; otherwise the
		// existing rows are refilled.
		if (secondCount<=0){
			DoLayoutOtherBooks(secondBooks);
		}
		else {
			DoUpdateOtherBooks(secondBooks);
		}
	}
	
	@Override 
	public void SetNaviType(int naviType){
		super.SetNaviType(naviType);
		// Runs after the base call, so the intro gets whatever iHeadBmp holds once the base class
		// has handled the new type.
		iIntroAtv.setHeadDrawable(iHeadBmp);
	}
	
	@Override 
	public void UpdateSkin(){
		super.UpdateSkin();
		
		// Skin slot 4 colors the title and the more link, slot 3 the intro and descriptions, and
		// slot 2 the book names.
		iTitleTv.setTextColor(CommonResource.Instance().iSkinColors[4]);
		iMoreTv.setTextColor(CommonResource.Instance().iSkinColors[4]);
		iIntroAtv.setTextColor(CommonResource.Instance().iSkinColors[3]);
		
		iFirstItem_NameTv.setTextColor(CommonResource.Instance().iSkinColors[2]);
		iSecondItem_NameTv.setTextColor(CommonResource.Instance().iSkinColors[2]);
		iThirdItem_NameTv.setTextColor(CommonResource.Instance().iSkinColors[2]);
		
		iFirstItem_DescTv.setTextColor(CommonResource.Instance().iSkinColors[3]);
		iSecondItem_DescTv.setTextColor(CommonResource.Instance().iSkinColors[3]);
		iThirdItem_DescTv.setTextColor(CommonResource.Instance().iSkinColors[3]);
		
		// The extra rows hold their own views, so each one is asked to reskin itself.
		int childCount=iOtherItemFl.getChildCount();
		for(int i=0;i<childCount;i++){
			Navi_BookDetailItem child=(Navi_BookDetailItem) iOtherItemFl.getChildAt(i);
			child.UpdateSkin();
		}
		
	}
	
	@Override
	public void onClick(View v) {
		BookMeta.MBookSimpleInfo info=null;
        if (v==iMoreTv){
            // The tag is the type key set by SetNaviData; before any data has arrived it is null,
            // and the click is ignored.
            if (iMoreTv.getTag()==null)
                return;
            // The current title text is sent as the list name, together with the section's type
            // key.
            int typeKey=(Integer)iMoreTv.getTag();
            String typeName=iTitleTv.getText().toString();
            Bundle bundle = new Bundle();
            bundle.putInt("bookorgtype", Cmcc_BsGeneralBooksList.KBookOrg_Topic_QuanZi);
            bundle.putString("booktypename", typeName);
            bundle.putInt("booktypekey", typeKey);  
            ActivityStack.getActivityStack().SwitchActivity(Cmcc_BsGeneralBooksList.class, bundle);
        }
        else if (v instanceof UnderlineTextView){
        	String typeName=((UnderlineTextView)v).getText().toString();
        	Bundle bundle = new Bundle();
            bundle.putInt("bookorgtype", Cmcc_BsGeneralBooksList.KBookOrg_HotAuthor);
            bundle.putString("booktypename", typeName);
            Intent intent=new Intent(getContext(), Cmcc_BsGeneralBooksList.class);
            intent.putExtras(bundle);
            ActivityStack.getActivityStack().SwitchActivity(intent);
        }else{
        	// Any other click opens the book stored on the view's JX_BOOKITEM_OBJ.
        	info=(BookMeta.MBookSimpleInfo)v.getTag(R.id.JX_BOOKITEM_OBJ);
        	Bundle bundle=new Bundle();
			// The book is serialized to JSON and handed to the detail screen under "bookinfo".
			bundle.putString("bookinfo", GeneralUtil.BookInfo2Json(info));
			ActivityStack.getActivityStack().SwitchActivity(Ydx_BsBookDetail_v2.class,bundle);
        }
	}

	public Navi_5_Fragment(Context context,AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public Navi_5_Fragment(Context context, AttributeSet attrs) {
		super(context,attrs);
	}

	public Navi_5_Fragment(Context context) {
		super(context);
	}
	
	@Override  
	protected void onFinishInflate(){
		super.onFinishInflate();
		// InitView runs only after the XML children exist, because findViewById would not find
		// them any earlier.
		InitView();
	}
}
