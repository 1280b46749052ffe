/*
 * Rebuilds BookMeta.MRankingInfo objects from a Parcel for Android's Parcelable machinery.
 * createFromParcel and newArray hand off to typed helpers.
 */
package com.fenneLin.bookstore;

import android.os.Parcel;
import android.os.Parcelable;

class RankingInfoCreator implements Parcelable.Creator
{
  public BookMeta.MRankingInfo readRankingInfo(Parcel parcel)
  {
    return new BookMeta.MRankingInfo(parcel);
  }

  /**
   * Every slot of the new array starts as null.
   */
  public BookMeta.MRankingInfo[] newRankingInfoArray(int size)
  {
    return new BookMeta.MRankingInfo[size];
  }

  @Override
  public Object createFromParcel(Parcel parcel)
  {
    return readRankingInfo(parcel);
  }

  @Override
  public Object[] newArray(int size)
  {
    return newRankingInfoArray(size);
  }
}
