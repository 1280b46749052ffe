/*
 * Carries one search hit: the matched text, its begin and end positions, where it lies in the
 * book, its percent, and prefix/suffix flags.
 */
package com.fenneLin.read;

public class ReadParam$BookSearchResult{
    public int iPos;
    public int iOffset;
    public String iResultStr;
    public int iBeginPos;
    public int iEndPos;
    public double iPercent;
    public boolean iPrefix;
    public boolean iSuffix;
    
    /**
     * Copies each argument into the field of the same name with no checks on ranges or order.
     */
    public ReadParam$BookSearchResult(int aPos,int aOffset,String aResultStr,int aBeginPos,int aEndPos,double aPercent,boolean aPrefix,boolean aSuffix){
        this.iPos = aPos;
        this.iOffset = aOffset;
        this.iResultStr = aResultStr;
        this.iBeginPos = aBeginPos;
        this.iEndPos = aEndPos;
        this.iPercent = aPercent;
        this.iPrefix = aPrefix;
        this.iSuffix = aSuffix;
    }
}
