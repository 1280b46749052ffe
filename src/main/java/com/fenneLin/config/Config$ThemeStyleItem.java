package com.fenneLin.config;

/**
 * One typesetting theme style (themestyle.json); iType is the style id that
 * Config$ReaderSec.iThemeStyleType selects.
 */
public class Config$ThemeStyleItem 
{
	public String iName;
	public int iType;
	public String iReadBg;
	public int iTextColor;
	public boolean iUseImgbg;
	public String iImgbgPath;
	public int iBgColor;
	public String iNightReadBg;
	public int iNightTextColor;
	public boolean iNightUseImgbg;
	public String iNightImgbgPath;
	public int iNightBgColor;
	public String iReadFont;
	public String iFontPath;
	public int iTextSize;
	public int iReadInfoTextSize;
	public int iWordSpace;
	public int iLineSpace;
	public int iParaSpaceRate;
	public int iTopPadding;
	public int iBottomPadding;
	public int iLeftPadding;
	public int iRightPadding;
	public int iUnderLine;
	public int iFontScalex;
	public boolean iFontShadow;
	public int iFontShadowColor;
	public int iFontShadowXOffset;
	public int iFontShadowYOffset;
	public int iFontShadowRadius;
	public boolean iNightFontShadow;
	public int iNightFontShadowColor;
	public int iNightFontShadowXOffset;
	public int iNightFontShadowYOffset;
	public int iNightFontShadowRadius;
	public boolean iFontBold;
	public boolean iFontSmooth;
}
