/*
 * Wraps a caller's char array as a string made of its first iCount chars, keeping the array
 * reference itself, so the caller's later writes and insert's in-place edits are seen on both
 * sides until insert has to grow into a new array. All lookups, substrings and toString read only
 * up to iCount, not to the array's length, and the two-argument constructor does not check count
 * against that length.
 */
package com.fenneLin.base;

public class ShareString {
	char[] iValue;
	int iCount;
	public ShareString(char[]value){
		iValue = value;
		iCount = iValue.length;
	}
	public ShareString(char[] value,int count){
		iValue = value;
		iCount = count;
	}
	
    /**
     * Grows the buffer to at least minimumCapacity chars, keeping the
     * current content.
     */
    private void expandCapacity(int minimumCapacity) {
        // The new size is twice the old length plus one, e.g. 10 gives 22; a negative result means
        // int overflow and is capped at Integer.MAX_VALUE, and a larger requested minimum wins.
        // Only the first iCount chars are copied.
        int newLength = (iValue.length + 1) * 2;
        if (newLength < 0) {
            newLength = Integer.MAX_VALUE;
        } else if (minimumCapacity > newLength) {
            newLength = minimumCapacity;
        }
        char newValue[] = iValue;
        iValue = new char[newLength];
        System.arraycopy(newValue, 0, iValue, 0, iCount);
    }	
    public int Length(){
    	return iCount;
    }
    public void SetValue(char[] value,int count){
    	iValue = value;
    	iCount = count;
    }
	public char charAt(int index){
		if ((index < 0) || (index >= iCount))
			throw new StringIndexOutOfBoundsException(index);
		return iValue[index];		
	}
	public boolean endsWith(String suffix) {
	    // A suffix longer than the content gives a negative offset, so startsWith returns false;
	    // an empty suffix always matches.
	    return startsWith(suffix, iCount - suffix.length());
	}
    public int indexOf(int ch) {
        return indexOf(ch, 0);
    }
	public int indexOf(int ch, int fromIndex) {
        final char[] value = this.iValue;
        // A negative start is treated as 0, and a start at or past iCount finds nothing.
        if (fromIndex < 0) {
            fromIndex = 0;
        } else if (fromIndex >= iCount) {
            return -1;
        }
        if (ch < Character.MIN_SUPPLEMENTARY_CODE_POINT) {
            final int max = iCount;
            for (int i = fromIndex; i < max; i++) {
                if (value[i] == ch) {
                    return i;
                }
            }
            return -1;
        }

        // Code points above the BMP are stored as two chars, so the search needs a high surrogate
        // followed by the matching low one; values above MAX_CODE_POINT return -1.
        if (ch <= Character.MAX_CODE_POINT) {
            // supplementary code point: look for its surrogate pair
            final char[] surrogatePair = Character.toChars(ch);
            for (int i = fromIndex; i < iCount; i++) {
                if (value[i] == surrogatePair[0]) {
                    // A high surrogate in the last slot has no partner to check.
                    if (i + 1 == iCount) {
                        break;
                    }
                    if (value[i + 1] == surrogatePair[1]) {
                        return i;
                    }
                }
            }
        }
        return -1;		
	}
	public void insert(int offset, String str) {
        if ((offset < 0) || (offset > iCount))
            throw new StringIndexOutOfBoundsException(offset);
        if (str != null) {
            int len = str.length();
            if (iCount+len > iValue.length)
                expandCapacity(iCount+len);
            // Shifts the tail right by len to open a gap, then copies str into it, e.g. "abc" with
            // insert(1, "XY") becomes "aXYbc" and iCount 5.
            System.arraycopy(iValue, offset,
                             iValue, offset+len,
                             iCount-offset);
            str.getChars(0, str.length(), iValue, offset);
            iCount += len;
        }
	}
	public boolean startsWith(String prefix, int toffset) {
	    final char[] ta = iValue;
	    int to = toffset;
	    final char[] pa = prefix.toCharArray();
	    int po = 0;
	    int pc = prefix.length();
	    // The prefix must fit wholly between toffset and iCount.
	    if ((toffset < 0) || (toffset > iCount - pc)) {
	        return false;
	    }
	    while (--pc >= 0) {
	        if (ta[to++] != pa[po++]) {
	            return false;
	        }
	    }
	    return true;
	}
	public String substring(int beginIndex){
		return substring(beginIndex, iCount);

	}
	public String substring(int beginIndex, int endIndex) {
	    if (beginIndex < 0) {
	        throw new StringIndexOutOfBoundsException(beginIndex);
	    }
	    if (endIndex > iCount) {
	        throw new StringIndexOutOfBoundsException(endIndex);
	    }
	    if (beginIndex > endIndex) {
	        throw new StringIndexOutOfBoundsException(endIndex - beginIndex);
	    }
	    return new String(iValue, beginIndex, endIndex - beginIndex);
	}
	public String toString(){
		return new String(iValue,0,iCount);
	}
}
