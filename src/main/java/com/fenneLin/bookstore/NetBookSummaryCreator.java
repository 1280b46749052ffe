/*
 * Rebuilds BookMeta.MCnetBookSummary objects from a Parcel for Android's Parcelable machinery.
 * createFromParcel and newArray hand off to typed helpers.
 */
package com.fenneLin.bookstore;

import android.os.Parcel;
import android.os.Parcelable;

class NetBookSummaryCreator implements Parcelable.Creator
{
  public BookMeta.MCnetBookSummary readNetBookSummary(Parcel parcel)
  {
    return new BookMeta.MCnetBookSummary(parcel);
  }

  /**
   * Every slot of the new array starts as null, ready to be filled.
   */
  public BookMeta.MCnetBookSummary[] newNetBookSummaryArray(int size)
  {
    return new BookMeta.MCnetBookSummary[size];
  }

  @Override
  public Object createFromParcel(Parcel parcel)
  {
    return readNetBookSummary(parcel);
  }

  @Override
  public Object[] newArray(int size)
  {
    return newNetBookSummaryArray(size);
  }
}
