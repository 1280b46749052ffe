/*
 * Rebuilds BookMeta.MCnetBookColumn objects from a Parcel for Android's Parcelable machinery.
 * createFromParcel and newArray hand off to typed helpers.
 */
package com.fenneLin.bookstore;

import android.os.Parcel;
import android.os.Parcelable;

class NetBookColumnCreator implements Parcelable.Creator
{
  public BookMeta.MCnetBookColumn readNetBookColumn(Parcel parcel)
  {
    return new BookMeta.MCnetBookColumn(parcel);
  }

  /**
   * Every slot of the new array starts as null.
   */
  public BookMeta.MCnetBookColumn[] newNetBookColumnArray(int size)
  {
    return new BookMeta.MCnetBookColumn[size];
  }

  @Override
  public Object createFromParcel(Parcel parcel)
  {
    return readNetBookColumn(parcel);
  }

  @Override
  public Object[] newArray(int size)
  {
    return newNetBookColumnArray(size);
  }
}
