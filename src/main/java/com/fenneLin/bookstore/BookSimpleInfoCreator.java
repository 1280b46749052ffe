/*
 * Rebuilds BookMeta.MBookSimpleInfo objects from a Parcel for Android's Parcelable machinery.
 * createFromParcel and newArray hand off to typed helpers.
 */
package com.fenneLin.bookstore;

import android.os.Parcel;
import android.os.Parcelable;

class BookSimpleInfoCreator implements Parcelable.Creator
{
  public BookMeta.MBookSimpleInfo readBookSimpleInfo(Parcel parcel)
  {
    return new BookMeta.MBookSimpleInfo(parcel);
  }

  /**
   * Every slot of the new array starts as null.
   */
  public BookMeta.MBookSimpleInfo[] newBookSimpleInfoArray(int size)
  {
    return new BookMeta.MBookSimpleInfo[size];
  }

  @Override
  public Object createFromParcel(Parcel parcel)
  {
    return readBookSimpleInfo(parcel);
  }

  @Override
  public Object[] newArray(int size)
  {
    return newBookSimpleInfoArray(size);
  }
}
