/*
 * Holds one saved reading position: where it is (position, offset, percent), the chapter name and
 * time text, the display pattern, the encoding, the line-break flag and the file size. The
 * four-argument constructor fills the position and sets defaults, and the no-argument one passes
 * null and zeros to it. Clone overwrites every field of this bookmark with another's.
 */
package com.fenneLin.read;

public class ReadParam$BookMark{
    public long iId;//书签id
	public long iBookId;
    public String iName; 
    public int iPos; 
    public int iOffset; 
    public double iPercent; 
    public int iTargetEncode; 
    public String iCharpterName; 
    public String iTimeStr;
    public int iContentPattern;//标签生成的模式:0为默认,1为全屏隐藏,2为添加下一章预览
    public boolean iRemoveErrBreak;//是否自动移除多余换行空格
	public long iFileSize;//文件大小
    public ReadParam$BookMark(String aName,int aPos,int aOffset,double aPercent){ 
        this.iName = aName; 
        this.iPos = aPos; 
        this.iOffset = aOffset; 
        this.iPercent = aPercent; 
        this.iContentPattern = 0;
        this.iTargetEncode = 0; 
        this.iRemoveErrBreak = false;
        // Both ids start at -1 rather than Java's default 0; chapter name and time text stay null
        // until set.
        this.iBookId = -1;
        this.iId = -1;
        this.iFileSize = 0;
    } 
    public ReadParam$BookMark(){this(null,0,0,0);} 
    /**
     * Copies field by field into this instance, so strings end up shared. A null argument throws
     * NullPointerException.
     */
    public void Clone(ReadParam$BookMark aBookMark){
        this.iId = aBookMark.iId;
        this.iBookId = aBookMark.iBookId;
        this.iName = aBookMark.iName; 
        this.iPos = aBookMark.iPos;
        this.iOffset = aBookMark.iOffset;
        this.iPercent = aBookMark.iPercent;
        this.iTargetEncode = aBookMark.iTargetEncode;
        this.iCharpterName = aBookMark.iCharpterName;
        this.iTimeStr = aBookMark.iTimeStr;
        this.iContentPattern = aBookMark.iContentPattern;
        this.iRemoveErrBreak = aBookMark.iRemoveErrBreak;
        this.iFileSize = aBookMark.iFileSize;
    }
}
