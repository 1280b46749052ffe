package com.fenneLin.utils;

import java.util.Arrays;

/**
 * A growable array of ints.
 */
public class DynArrayInt {
	private int[] iData = new int[16];
	private int iSize;

	public void addInt(int aValue) {
		Grow();
		iData[iSize++] = aValue;
	}

	public void insertInt(int aValue) {
		Grow();
		System.arraycopy(iData, 0, iData, 1, iSize);
		iData[0] = aValue;
		iSize++;
	}

	public int getInt(int aIndex) {
		if (aIndex < 0 || aIndex >= iSize)
			throw new IndexOutOfBoundsException("index " + aIndex + ", size " + iSize);
		return iData[aIndex];
	}

	/** the last value, -1 when empty */
	public int getLastInt() {
		return iSize > 0 ? iData[iSize - 1] : -1;
	}

	public int getSize() {
		return iSize;
	}

	public void removeAll() {
		iSize = 0;
	}

	public void removeIndex(int aIndex) {
		if (aIndex < 0 || aIndex >= iSize)
			throw new IndexOutOfBoundsException("index " + aIndex + ", size " + iSize);
		System.arraycopy(iData, aIndex + 1, iData, aIndex, iSize - aIndex - 1);
		iSize--;
	}

	private void Grow() {
		if (iSize == iData.length)
			iData = Arrays.copyOf(iData, iSize * 2);
	}
}
