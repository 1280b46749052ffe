/*
 * Rebuilds BookMeta.MYdxBookDetailInfo objects from a Parcel for Android's Parcelable machinery.
 * createFromParcel and newArray hand off to typed helpers.
 */
package com.fenneLin.bookstore;

import android.os.Parcel;
import android.os.Parcelable;

class YdxBookDetailCreator implements Parcelable.Creator
{
  public BookMeta.MYdxBookDetailInfo readYdxBookDetail(Parcel parcel)
  {
    return new BookMeta.MYdxBookDetailInfo(parcel);
  }

  /**
   * Every slot of the new array starts as null, ready to be filled.
   */
  public BookMeta.MYdxBookDetailInfo[] newYdxBookDetailArray(int size)
  {
    return new BookMeta.MYdxBookDetailInfo[size];
  }

  @Override
  public Object createFromParcel(Parcel parcel)
  {
    return readYdxBookDetail(parcel);
  }

  @Override
  public Object[] newArray(int size)
  {
    return newYdxBookDetailArray(size);
  }
}
