/*
 * Rebuilds ResMeta.MResInfo objects from a Parcel through their Parcel constructor, and creates
 * typed MResInfo arrays for Android's Parcelable machinery.
 */
package com.fenneLin.resstore;

import android.os.Parcel;
import android.os.Parcelable;

class MResInfoCreator implements Parcelable.Creator
{
	public ResMeta.MResInfo createInfo(Parcel source)
	{
		return new ResMeta.MResInfo(source);
	}
		
	public ResMeta.MResInfo[] createInfoArray(int size)
	{
		return new ResMeta.MResInfo[size];
	}
	
	@Override
	public Object createFromParcel(Parcel source)
	{
		return createInfo(source);
	}
	
	@Override
	public Object[] newArray(int size)
	{
		return createInfoArray(size);
	}
}
