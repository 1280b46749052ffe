package com.fenneLin.bookstore;

import java.util.List;

import android.os.Parcel;

/**
 * Data holders the bookstores fill and the screens read.
 */
public class BookMeta {

	public static class MBookSimpleInfo {
		public long iOrgId;
		public long iId;
		public String iName;
		public String iSubName;
		public String iAuthor;
		public String iThumb;
		public String iUrl;
		public String iIntro;
		public long iCategoryId;
		public String iCategory;
		public String iStatus;
		public long iClick;
		public int iCharpterCount;
		public String iFormat;
		public String iWordCount;
		public String iBigCover;
		public String iSource;
		public String iEncryptKey;
		public float iScore;
		public int iBookStore;
		public long iTimeStamp;
		public String iKeyTag;
		public int viewType;
		boolean iClickable = true;

		public MBookSimpleInfo() {
		}

		public MBookSimpleInfo(Parcel aParcel) {
			iOrgId = aParcel.readLong();
			iId = aParcel.readLong();
			iName = aParcel.readString();
			iSubName = aParcel.readString();
			iAuthor = aParcel.readString();
			iThumb = aParcel.readString();
			iUrl = aParcel.readString();
			iIntro = aParcel.readString();
			iCategoryId = aParcel.readLong();
			iCategory = aParcel.readString();
			iStatus = aParcel.readString();
			iClick = aParcel.readLong();
			iCharpterCount = aParcel.readInt();
			iFormat = aParcel.readString();
			iWordCount = aParcel.readString();
			iBigCover = aParcel.readString();
			iSource = aParcel.readString();
			iEncryptKey = aParcel.readString();
			iScore = aParcel.readFloat();
			iBookStore = aParcel.readInt();
			iTimeStamp = aParcel.readLong();
			iKeyTag = aParcel.readString();
			viewType = aParcel.readInt();
		}

		public void setViewType(int aType) {
			viewType = aType;
		}

		public int getViewType() {
			return viewType;
		}

		public void setClickable(boolean aClickable) {
			iClickable = aClickable;
		}
	}

	public static class MBookContent {
		public int iCharpterNum;
		public int iCharpterId;
		public String iName;
		public String iParentName;
		public String iUrl;
		public String iPrice = "";
	}

	public static class MCmccBookDetailInfo extends MBookSimpleInfo {
		public String iClickCount;
		public String iCharpterCountStr;
		public List iSameReadlist;
		public List iContentList;
	}

	public static class MYdxBookDetailInfo extends MBookSimpleInfo {
		public String iPrice;
		public String iOrderUrl;
		public String iDownUrl;
		public List iSameReadlist;
		public List iContentList;

		public MYdxBookDetailInfo() {
		}

		public MYdxBookDetailInfo(Parcel aParcel) {
			super(aParcel);
			iPrice = aParcel.readString();
			iOrderUrl = aParcel.readString();
			iDownUrl = aParcel.readString();
		}
	}

	public static class MCmccBoardInfo {
		public int iId;
		public String iName;
		public String iRecMsg;
		public String iTag;
		public String iThumb;
		public int iCount;
		public int iVisit;
		public int iType;
		public int iCollections;
		public List iBookList;
	}

	public static class MCmccNaviItemInfo {
		public int iId;
		public String iName;
		public String iRecMsg;
		public String iCategory;
		public int iLayoutType;
		public int iCount;
		public List iBookList;
	}

	public static class MCategoryInfo {
		public int iCid;
		public int iType;
		public String iName;
		public List iSubCategoryList;
	}

	public static class MTagInfo {
		public String iName;
	}

	public static class MCmccRankingInfo {
		public int iId;
		public String iName;
		public int iParentType;
		public String iParentName;
	}

	public static class MRankingInfo {
		public MRankingInfo(Parcel aParcel) {
		}
	}

	public static class MCnetBookColumn {
		public MCnetBookColumn(Parcel aParcel) {
		}
	}

	public static class MCnetBookSummary {
		public MCnetBookSummary(Parcel aParcel) {
		}
	}

	public static class MOnlineBookDetailInfo {
		public MOnlineBookDetailInfo(Parcel aParcel) {
		}
	}
}
