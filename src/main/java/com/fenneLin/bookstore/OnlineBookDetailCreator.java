/*
 * Rebuilds BookMeta.MOnlineBookDetailInfo objects from a Parcel for Android's Parcelable
 * machinery. createFromParcel and newArray hand off to typed helpers.
 */
package com.fenneLin.bookstore;

import android.os.Parcel;
import android.os.Parcelable;

class OnlineBookDetailCreator implements Parcelable.Creator
{
  public BookMeta.MOnlineBookDetailInfo readOnlineBookDetail(Parcel parcel)
  {
    return new BookMeta.MOnlineBookDetailInfo(parcel);
  }

  /**
   * Every slot of the new array starts as null, ready to be filled.
   */
  public BookMeta.MOnlineBookDetailInfo[] newOnlineBookDetailArray(int size)
  {
    return new BookMeta.MOnlineBookDetailInfo[size];
  }

  @Override
  public Object createFromParcel(Parcel parcel)
  {
    return readOnlineBookDetail(parcel);
  }

  @Override
  public Object[] newArray(int size)
  {
    return newOnlineBookDetailArray(size);
  }
}
