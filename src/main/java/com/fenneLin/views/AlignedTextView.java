/*
 * Lays text out by hand into lines and draws every glyph at an explicit position. setText or a
 * size change sets iTextChanged and requests layout. onMeasure calls measureWidth, which stores
 * the width and calls RequestBreakLines. That method fills iLines paragraph by paragraph through
 * SmartBreakText and breakText, then fills iTextPos with one position array per line. onDraw walks
 * the two lists in parallel, and can add a head or list drawable, enlarged leading characters and
 * a coloured emphasis range. Char widths come from per-instance tables that InitFontSizeTable
 * builds for the current paint size.
 */
package com.fenneLin.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenneLin.activity.sdk.dl.R;
import com.fenneLin.utils.GeneralUtil;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class AlignedTextView extends View {
	/**
	 * Of these marks, breakText uses the '!' to '/' range, the fullwidth, CJK and 0x2010–0x2026
	 * ranges as punctuation that must not start a line; it pulls the character before such a mark
	 * down to the next line with it.
	 */
	public final static char KAsciiMarkBegin = '!';
	public final static char KAsciiMarkBegin2 = ':';
	public final static char KAsciiMarkBegin3 = '[';
	public final static char KAsciiMarkBegin4 = '{';
	public final static char KAsciiMarkEnd = '/';
	public final static char KAsciiMarkEnd2 = '?';
	public final static char KAsciiMarkEnd3 = '`';
	public final static char KAsciiMarkEnd4 = (char)255;
	public final static char KFullwidthMarkBegin = (char) 0xff00;
	public final static char KFullwidthMarkEnd = (char) 0xffef;

	public final static char KCjkMarkBegin = (char) 0x3001;
	public final static char KCjkMarkEnd = (char) 0x303f;

	public final static char KSpecialChsBegin = (char) 0x2010;
	public final static char KSpecialChsEnd = (char) 0x2026;
	
	/**
	 * Number of chars from KSpecialChsBegin to KSpecialChsEnd inclusive: 0x2026 - 0x2010 + 1 = 23.
	 */
	private static final int KChsSpecialSymbol = 23;

	/**
	 * 0x80000000 acts as an "unset" sentinel in onDraw: the big chars then fall back to iColor and
	 * get no background rectangle.
	 */
	private int iHeadEmphasisColor = 0x80000000;
	private int iEmphasisBgColor = 0x80000000;
	/**
	 * Pixels added to the text size when drawing the first iBigCharCount chars, and to each of
	 * those chars' widths when breaking and positioning the first line.
	 */
	private int iBigCharSizeMore = 0;
	/**
	 * Extra space above the first baseline, set from the enlarged big-char height or a taller head
	 * drawable; measureHeight adds it once.
	 */
	private int iTopMorePadding = 0;

	/**
	 * Parallel to iTextPos: entry i is the string of line i, and iTextPos holds its x,y pairs at
	 * the same index.
	 */
	private ArrayList iLines = new ArrayList();
	/**
	 * Static, so the char strings are built once and shared, while each instance keeps its own
	 * width arrays for its own paint size.
	 */
	private static String iAsciiCharTable;
	private static String iSpecialChsCharTable;
	/**
	 * Also the bound GetCharWidth uses to pick the per-char table; it is reset to the decoded
	 * table length.
	 */
	private static int KAsciiCharCount = 256;
	private float iAsciiFontWidth[];
	private float iSpecialChsFontWidth[];

	private String iText;
	private float iTotalWidth;
	private int iTextHeight;
	private float iTextSize;
	private Paint iPaint;

	private int iColor;

	private int iEmphasisFirst = -1;
	private int iEmphasisEnd = -1;
	private int iEmphasisColor;

	/**
	 * Width of one CJK ideograph, used for every char outside the two tables.
	 */
	private float iChsCharWidth;
	private int iLineSpace;
	private int iAscent, iDescent;

	private Drawable iHeadDrawable;

	private int iBigCharCount = 0;
	private int iLineCount;
	/**
	 * Upper bound on iLines; breakText stops adding lines at it and puts "…" on the last line that
	 * fits.
	 */
	private int iMaxLines;
	private boolean iAutoAligned;
	/**
	 * When true, RequestBreakLines prefixes every paragraph with two ideographic spaces (U+3000).
	 */
	private boolean iPrgInded;

	private Drawable iListDrawable;
	/**
	 * List drawable width plus 10 dp; it shifts every glyph right and shrinks the usable line
	 * width.
	 */
	private int iListModeCharXOffset;

	private float iTotalHeight;
	
	/**
	 * Forces measureWidth to re-break lines even when the measured width has not changed.
	 */
	private boolean iTextChanged;
	private ArrayList iTextPos = new ArrayList();
	/**
	 * Extra pixels added to every char width; breakText and buildTextPositions add one back at the
	 * right edge because the last char needs no trailing gap.
	 */
	private int iCharDistance = 0;

	public AlignedTextView(Context context) {
		this(context, (AttributeSet) null);
	}
	
	/**
	 * this(context) first builds a default paint through the attribute constructor, then
	 * InitAlignedTextView replaces it with a copy of the given paint. The fixed width and height
	 * let setTextAndLayout break lines before any measure pass has set iTotalWidth.
	 */
	public AlignedTextView(Context context, Paint paint, int w, int h)
	{
		this(context);
		InitAlignedTextView(context, paint);
		iTotalWidth = w;
		iTotalHeight = h;
	}

	/**
	 * When the line count is positive it also becomes the max line count, and a text size of zero
	 * or less falls back to the paint's current size.
	 */
	public AlignedTextView(Context context, AttributeSet attrs){
		super(context, attrs);
		InitAlignedTextView(context, null);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.a);
		iLineCount = a.getInt(4, 0);
		iMaxLines = a.getInt(3, Integer.MAX_VALUE);
		if (iLineCount > 0) {
			iMaxLines = iLineCount;
		}
		CharSequence text = a.getString(0);
		if (text != null) {
			setText(text.toString());
		}
		setTextColor(a.getColor(1, 0xFF000000));
		// SetTextSizeInner runs in both branches, so metrics and width tables exist once
		// construction ends.
		float ts = a.getDimension(2, 0);
		if (ts > 0) {
			SetTextSizeInner(ts);
		} else {
			SetTextSizeInner(iPaint.getTextSize());
		}
		a.recycle();
	}

	/**
	 * Does nothing while iAsciiFontWidth is set; SetTextSizeInner and InitAlignedTextView null it
	 * first to force a rebuild at a new size.
	 */
	public void InitFontSizeTable() {
		if (iAsciiFontWidth == null) {
			if (iAsciiCharTable == null) {
				byte[] asciibytes = new byte[KAsciiCharCount];
				for (int i = 0; i < KAsciiCharCount; i++) {
					asciibytes[i] = (byte) i;
				}
				// The 256 bytes are decoded as ISO-8859-1, and KAsciiCharCount is reset
				// to the decoded length. This keeps the width array and the index bound in
				// GetCharWidth matched to that string.
				iAsciiCharTable = new String(asciibytes, Charset.forName("ISO-8859-1"));
				KAsciiCharCount = iAsciiCharTable.length();
			}
			if (iSpecialChsCharTable == null) {
				// Each char of the 0x2010–0x2026 run is written as two little-endian bytes, so
				// decoding as UTF-16LE yields one char per table slot.
				byte[] dbcbytes = new byte[KChsSpecialSymbol * 2];
				char c = KSpecialChsBegin;
				for (int i = 0; i < KChsSpecialSymbol; i++) {
					dbcbytes[i * 2] = (byte) c;
					dbcbytes[i * 2 + 1] = (byte) (c >> 8);
					c++;
				}

				try {
					iSpecialChsCharTable = new String(dbcbytes, "UTF-16LE");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			// Widths are measured one char at a time with the current paint, so they must be
			// rebuilt whenever the text size changes.
			iAsciiFontWidth = new float[KAsciiCharCount];
			for (int i = 0; i < KAsciiCharCount; i++) {
				iAsciiFontWidth[i] = iPaint.measureText(iAsciiCharTable, i, i + 1);
			}
			iSpecialChsFontWidth = new float[KChsSpecialSymbol];
			for (int i = 0; i < KChsSpecialSymbol; i++) {
				iSpecialChsFontWidth[i] = iPaint.measureText(iSpecialChsCharTable, i, i + 1);
			}
			iChsCharWidth = iPaint.measureText("国");
		}
	}

	/**
	 * Three tiers: chars below KAsciiCharCount read the first table, 0x2010–0x2026 read the
	 * second, and every other char counts as wide as the CJK glyph. Needs InitFontSizeTable to
	 * have run.
	 */
	public float GetCharWidth(char c) {
		if (c >= 0 && c < KAsciiCharCount) {
			return iAsciiFontWidth[c] + iCharDistance;
		} else if (c >= KSpecialChsBegin && c <= KSpecialChsEnd) {
			return iSpecialChsFontWidth[c - KSpecialChsBegin] + iCharDistance;
		} else {
			return iChsCharWidth + iCharDistance;
		}
	}

	/**
	 * Returns x,y pairs for drawPosText. Width is spread over the gaps only when the leftover d is
	 * above 2 px and at most two wide-char widths. Example: 5 chars, d = 20, CJK width 16 gives a
	 * gap of 20/4 = 5, so char 4 moves 20 px and ends at the right edge. A short final paragraph
	 * line, with more leftover, stays left-aligned.
	 */
	public float[] buildTextPositions(String text, float y, boolean isWhole){
		int cnt = text.length();
		float[] pos = new float[cnt*2];
		// Starts after the list drawable's offset so positions match the width breakText allowed.
		float x = getPaddingLeft();
		if (iListDrawable != null) {
			x += iListModeCharXOffset;
		}
		int bigCharsSkipped = 0;
		char c;
		for (int i = 0; i < cnt; i++) {
			c = text.charAt(i);

			float w;
			if (c >= 0 && c < KAsciiCharCount) {
				w = iAsciiFontWidth[c] + iCharDistance;
			} else if (c >= KSpecialChsBegin && c <= KSpecialChsEnd) {
				w = iSpecialChsFontWidth[c - KSpecialChsBegin] + iCharDistance;
			} else {
				w = iChsCharWidth + iCharDistance;
			}
			
			// On the first line the big chars are drawn separately by onDraw, so they get no slot;
			// x still advances by their enlarged width and later chars are stored shifted down by
			// bigCharsSkipped.
			if (isWhole && i < iBigCharCount) {
				x += w;
				x += iBigCharSizeMore;
				bigCharsSkipped++;
			} else {
				pos[(i-bigCharsSkipped)*2] = x;
				pos[(i-bigCharsSkipped)*2+1] = y;
				x += w;
			}
		}
		// spread the remaining space over the gaps, unless it is too large
		float d = iTotalWidth - getPaddingRight() - x + iCharDistance;
		// No gap to widen: one char, or a first line where at most one normal char follows the big
		// chars.
		if (cnt <= 1 || (isWhole && iBigCharCount >= cnt - 1))
			return pos;
		float wdistance = iChsCharWidth + iCharDistance;
		// Both middle ranges divide the leftover evenly; on a first line with big chars only the
		// gaps between normal chars count.
		if (d > 2 && d <= wdistance)
			if (isWhole && iBigCharCount > 0)
				wdistance = d/(cnt - iBigCharCount - 1);
			else
				wdistance = d/(cnt - 1);
		else if (d > wdistance && d <= wdistance * 2)
			if (isWhole && iBigCharCount > 0)
				wdistance = d/(cnt - iBigCharCount - 1);
			else
				wdistance = d/(cnt - 1);
		else if (d > wdistance * 2)
			return pos;
		else
			return pos;
		for (int i = 1; i < cnt; i++) {
			pos[i*2] += i*wdistance;
		}
		return pos;
	}
	
	/**
	 * With a given paint, metrics and width tables are set at once and the view is flagged not to
	 * draw itself. Without one, a 16 px anti-aliased paint is created and the tables wait for
	 * SetTextSizeInner.
	 */
	public void InitAlignedTextView(Context context, Paint paint) {
		int sdkVersion = Build.VERSION.SDK_INT;
		// API level 11 is the first with setLayerType.
		if (sdkVersion >= 11) {
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
		iLineSpace = GeneralUtil.dip2px(context, 6);

		iColor = Color.BLACK;


		iEmphasisColor = Color.RED;
		if (paint != null) {
			setWillNotDraw(true);
			iPaint = new Paint(paint);
			iTextSize = iPaint.getTextSize();
			iAscent = (int) iPaint.ascent();
			iDescent = (int) iPaint.descent();
			// Ascent and descent are truncated to ints first; for ascent -14.8 and descent 3.9
			// this gives ceil(3 - (-14)) = 17.
			iTextHeight = (int) Math.ceil((iDescent - iAscent));
			iAsciiFontWidth = null;
			InitFontSizeTable();
		} else {
			iPaint = new Paint();
			iPaint.setAntiAlias(true);
			iPaint.setTextSize(16);
			iPaint.setColor(iColor);
			// Adds 3 px top and bottom only when neither vertical padding was set.
			if (getPaddingTop() <= 0 && getPaddingBottom() <= 0) {
				setPadding(getPaddingLeft(), 3, getPaddingRight(), 3);
			}
		}
	}

	/**
	 * Recomputes iMaxLines from iTotalHeight, so it depends on the height given to the paint
	 * constructor. Example: height 200, padding 10+10, text 17 and spacing 13 give 180/30 = 6
	 * lines.
	 */
	public void setDrawBoundPadding(int left, int top, int right, int bottom) {
		setPadding(left, top, right, bottom);
		float h = iTextHeight + iLineSpace;
		iMaxLines = (int)((iTotalHeight - getPaddingTop() - getPaddingBottom())/h);
	}
	
	/**
	 * Breaks lines at once with the current iTotalWidth and asks for no layout; with a width of 0
	 * no lines are made.
	 */
	public void setTextAndLayout(String text){
		iText = text;
		RequestBreakLines();
	}

	public void setBigCharCount(int bigcharcount) {
		// 2 dp of extra size is applied only when no extra size was set before; otherwise it is kept.
		boolean needpadding = iBigCharSizeMore > 0 ? false : true;
		setBigCharCountAndSize(bigcharcount, needpadding ? GeneralUtil.dip2px(getContext(), 2) : iBigCharSizeMore);
	}

	/**
	 * Only stores values; lines pick them up at the next RequestBreakLines.
	 */
	public void setBigCharCountAndSize(int count, int sizemore) {
		iBigCharCount = count;
		iBigCharSizeMore = sizemore;
		if (iBigCharSizeMore > 0) {
			iPaint.setTextSize(iTextSize + iBigCharSizeMore);
			// Measures the height at the enlarged size, then restores the normal size so all other
			// text keeps iTextSize.
			iTopMorePadding = (int)Math.ceil(iPaint.descent() - iPaint.ascent()) - iTextHeight;
			iPaint.setTextSize(iTextSize);
		} else {
			iTopMorePadding = 0;
		}
	}

	public void setBigCharTextColor(int color) {
		iHeadEmphasisColor = color;
	}

	/**
	 * A head drawable also turns on the paragraph indent, whose two ideographic spaces give it
	 * horizontal room.
	 */
	public void setHeadDrawable(Drawable drawable) {
		iHeadDrawable = drawable;
		iPrgInded = iHeadDrawable != null;
		if (iHeadDrawable != null) {
			int h = iHeadDrawable.getIntrinsicHeight();
			if (h == -1) {
				h = iHeadDrawable.getBounds().height();
			}
			// Only a taller drawable raises the top padding; a shorter one leaves the previous
			// value.
			if (h > iTextHeight) {
				iTopMorePadding = h - iTextHeight;
			}
		}
	}

	public void setHeadListDrawable(Drawable drawable) {
		iListDrawable = drawable;
		if (iListDrawable != null) {
			iListModeCharXOffset = iListDrawable.getIntrinsicWidth();
			if (iListModeCharXOffset == -1) {
				iListModeCharXOffset = iListDrawable.getBounds().width();
			}
			iListModeCharXOffset += GeneralUtil.dip2px(getContext(), 10);
		} else {
			iListModeCharXOffset = 0;
		}
	}

	/**
	 * Values of 0 or less are ignored; a positive count caps the lines and also sets the minimum
	 * height in measureHeight.
	 */
	public void setLineCount(int linecount) {
		if (linecount > 0) {
			iLineCount = linecount;
			iMaxLines = iLineCount;
		}
	}

	public void setPrgInded(boolean ind) {
		iPrgInded = ind;
	}

	public void setLineSpacing(int space) {
		this.iLineSpace = space;
	}

	public void setAutoAligned(boolean aligned) {
		iAutoAligned = aligned;
	}
	
	public String getText() {
		return iText;
	}

	/**
	 * The flag makes the next measureWidth re-break lines even at an unchanged width.
	 */
	public void setText(String text) {
		iText = text;
		iTextChanged = true;
		requestLayout();
		invalidate();
	}

	public void setMaxLines(int maxline) {
		iMaxLines = maxline;
	}
	
    /**
     * Size is in sp, converted to pixels before use.
     */
    public void setTextSize(float size) {
        SetTextSizeInner(GeneralUtil.sp2px(getContext(), size));
    }

    public void setTextSize(int unit, float size) {
        final Context c = getContext();
        final Resources r;
        // Without a context, system resources give the display metrics for the conversion.
        if (c == null) {
            r = Resources.getSystem();
        } else {
            r = c.getResources();
        }
        SetTextSizeInner(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));
    }
    
	/**
	 * Single path for every size change: it refreshes metrics, drops the width tables so they are
	 * remeasured, and flags the text for re-breaking.
	 */
	private void SetTextSizeInner(float size) {
		iTextSize = size;
		iPaint.setTextSize(iTextSize);
		iAscent = (int) iPaint.ascent();
		iDescent = (int) iPaint.descent();
		iTextHeight = (int)Math.ceil((iDescent - iAscent));
		iAsciiFontWidth = null;
		InitFontSizeTable();
		iTextChanged = true;
		requestLayout();
		invalidate();
	}

	public void setTextColor(int color) {
		iColor = color;


		iPaint.setColor(iColor);
		invalidate();
	}

	/**
	 * Emphasis setters only store values and do not invalidate.
	 */
	public void setEmphasisTextColor(int color) {
		iEmphasisColor = color;
	}

	public void setEmphasisBgColor(int color) {
		iEmphasisBgColor = color;
	}

	/**
	 * first is inclusive and end exclusive, counted in chars over the concatenated line strings,
	 * including indent but excluding newlines and skipped blanks. onDraw only uses the range when
	 * first >= 0 and end > first.
	 */
	public void setEmphasisTextRange(int first, int end) {
		iEmphasisFirst = first;
		iEmphasisEnd = end;
	}

	/**
	 * Width is measured first because it re-breaks lines, and measureHeight then reads the fresh
	 * iLines size.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int desiredWidth = measureWidth(widthMeasureSpec);
		int desiredHeight = measureHeight(heightMeasureSpec);
		setMeasuredDimension(desiredWidth, desiredHeight);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int lines = iLines.size();
		if (lines > 0) {
			// Baseline of the first line; RequestBreakLines uses the same formula for the stored y
			// values.
			int start_y = getPaddingTop() - iAscent + iTopMorePadding;

			if (iListDrawable != null) {
				Rect bounds = new Rect();
				int w = iListDrawable.getIntrinsicWidth();
				if (w == -1) {
					w = iListDrawable.getBounds().width();
				}
				bounds.left = getPaddingLeft();
				bounds.right = bounds.left + w;

				int h = iListDrawable.getIntrinsicHeight();
				if (h == -1) {
					h = iListDrawable.getBounds().height();
				}
				// Centres the list drawable in the band from ascent to half the descent. Example:
				// ascent -14, descent 3, h 9: bottom = y - 2, top = y - 11, 3 px clear on each
				// side of the band y-14..y+1.
				bounds.bottom = iDescent / 2 + start_y
						- (iDescent / 2 - iAscent - h) / 2;
				bounds.top = bounds.bottom - h;

				iListDrawable.setBounds(bounds);
				iListDrawable.draw(canvas);

			} else if (iHeadDrawable != null) {
				Rect bounds = new Rect();
				int w = iHeadDrawable.getIntrinsicWidth();
				if (w == -1) {
					w = iHeadDrawable.getBounds().width();
				}
				bounds.left = getPaddingLeft();
				bounds.right = bounds.left + w;
				// The head drawable's bottom sits half a descent below the first baseline.
				bounds.bottom = iDescent / 2 + start_y;

				int h = iHeadDrawable.getIntrinsicHeight();
				if (h == -1) {
					h = iHeadDrawable.getBounds().height();
				}
				bounds.top = bounds.bottom - h;

				iHeadDrawable.setBounds(bounds);
				iHeadDrawable.draw(canvas);
			}

			int i = 0;
			if (iBigCharCount > 0) {
				int x = getPaddingLeft();
				String line = (String) iLines.get(0);
				// Big chars are drawn with drawText at the enlarged size; the rest of the line
				// uses the stored positions, which already leave room for them.
				String bigLine = line.substring(0, iBigCharCount);
				iPaint.setTextSize(iTextSize + iBigCharSizeMore);
				if (iEmphasisBgColor != 0x80000000) {
					iPaint.setStyle(Paint.Style.FILL);
					iPaint.setColor(iEmphasisBgColor);
					int w = (int)iPaint.measureText(bigLine);
					int y_end = iDescent + start_y;
					// The background spans the enlarged glyph height above the normal descent
					// line, with 2 px above and 4 px below.
					int y_top = y_end - (int) ((iPaint.descent() - iPaint.ascent()));
					canvas.drawRect(new Rect(x, y_top - 2, x+w, y_end + 4), iPaint);
				}
				iPaint.setColor(iHeadEmphasisColor != 0x80000000 ? (iHeadEmphasisColor)
						: iColor);
				canvas.drawText(bigLine, x, start_y, iPaint);
				iPaint.setTextSize(iTextSize);
				iPaint.setColor(iColor);
				canvas.drawPosText(line.substring(iBigCharCount), (float[]) iTextPos.get(0), iPaint);

				i = 1;
			}
			if (iEmphasisFirst >= 0 && iEmphasisEnd > iEmphasisFirst) {
				int curpos = 0;
				int acculen = 0;
				for (; i < lines; i++) {
					String curline = (String) iLines.get(i);
					acculen += curline.length();
					float[] pos = (float[])iTextPos.get(i);
					// The range starts in this line: plain prefix, coloured middle up to the range
					// end or line end, and a plain tail when the range also ends here. Each piece
					// gets its slice of the position array.
					if (iEmphasisFirst < acculen && iEmphasisFirst >= curpos) {
						String str1 = curline.substring(0, iEmphasisFirst - curpos);
						int len = 0;
						if (str1 != null && (len=str1.length()) > 0) {
							float[] cpos = new float[len*2];
							System.arraycopy(pos, 0, cpos, 0, len*2);
							iPaint.setColor(iColor);
							canvas.drawPosText(str1, cpos, iPaint);
						}
						String str2 = iEmphasisEnd < acculen ? curline.substring(iEmphasisFirst - curpos, iEmphasisEnd - curpos)
								: curline.substring(iEmphasisFirst - curpos);
						int len2 = 0;
						if (str2 != null && (len2=str2.length()) > 0) {
							float[] cpos = new float[len2*2];
							System.arraycopy(pos, len*2, cpos, 0, len2*2);
							iPaint.setColor(iEmphasisColor);
							canvas.drawPosText(str2, cpos, iPaint);
						}
						if (iEmphasisEnd < acculen) {
							String str3 = curline.substring(iEmphasisEnd - curpos);
							if (str3 != null && (len=str3.length()) > 0) {
								float[] cpos = new float[len*2];
								System.arraycopy(pos, (iEmphasisEnd-curpos)*2, cpos, 0, len*2);
								iPaint.setColor(iColor);
								canvas.drawPosText(str3, cpos, iPaint);
							}
						}
					} else if (iEmphasisEnd >= acculen && iEmphasisFirst < curpos) {
						// The whole line lies inside the range.
						iPaint.setColor(iEmphasisColor);
						canvas.drawPosText(curline, pos, iPaint);
					} else if (iEmphasisEnd < acculen
							&& iEmphasisEnd >= curpos) {
						// The range began on an earlier line and ends in this one.
						String str1 = curline.substring(0, iEmphasisEnd
								- curpos);
						int len = 0;
						if (str1 != null && (len=str1.length()) > 0) {
							float[] cpos = new float[len*2];
							System.arraycopy(pos, 0, cpos, 0, len*2);
							iPaint.setColor(iEmphasisColor);
							canvas.drawPosText(str1, cpos, iPaint);
						}
						String str2 = curline.substring(iEmphasisEnd - curpos);
						int len2 = 0;
						if (str2 != null && (len2=str2.length()) > 0) {
							float[] cpos = new float[len2*2];
							System.arraycopy(pos, len*2, cpos, 0, len2*2);
							iPaint.setColor(iColor);
							canvas.drawPosText(str2, cpos, iPaint);
						}
					} else {
						// Line lies outside the range.
						iPaint.setColor(iColor);
						canvas.drawPosText(curline, pos, iPaint);
					}
					curpos = acculen;
				}
			} else {
				iPaint.setColor(iColor);
				for (; i < lines; i++) {
					String curline = (String) iLines.get(i);
					canvas.drawPosText(curline, (float[])iTextPos.get(i), iPaint);
				}
			}
		}
	}


	/**
	 * EXACTLY uses the spec size. AT_MOST uses the unbroken text width plus padding, capped by the
	 * spec. Other modes return 0 without re-breaking. Example: AT_MOST 300 with text 500 wide
	 * gives 300, and lines are broken at 300.
	 */
	private int measureWidth(int measureSpec) {
		int result = 0;
		
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			int contentsize = iText == null ? 0 : (int)(iPaint.measureText(iText) + getPaddingLeft() + getPaddingRight());
			result = Math.min(contentsize, specSize);
		} else {
			return 0;
		}
		
		// Re-breaks only on a new non-zero width or after a text or size change, then clears the
		// flag.
		if ((result != 0 && iTotalWidth != result) || iTextChanged){
			iTextChanged = false;
			iTotalWidth = result;
			RequestBreakLines();
		}

		return result;
	}

	/**
	 * Example: 3 lines, text height 17, spacing 8, padding 3+3: 51 + 16 + 6 = 73, plus
	 * iTopMorePadding.
	 */
	private int measureHeight(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			int count = iLines.size();
			if (count > 0) {
				// A positive iLineCount reserves that many lines even for shorter text.
				count = Math.max(count, iLineCount);
				result = count * iTextHeight + (count - 1) * iLineSpace + getPaddingTop() + getPaddingBottom();
			} else {
				// No lines still reserves one line's height.
				result = iTextHeight + getPaddingTop() + getPaddingBottom();
				if (iLineCount > 0) {
					result += (iLineCount - 1) * (iTextHeight + iLineSpace);
				}
			}
			result += iTopMorePadding;
			
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	/**
	 * Sums GetCharWidth plus iBigCharSizeMore for each char.
	 */
	private float MesureBigTextWidth(String text) {
		float w = 0;
		for (int i = 0; i < text.length(); i++) {
			w = w + GetCharWidth(text.charAt(i)) + iBigCharSizeMore;
		}
		return w;
	}

	/**
	 * Splits iText on '\n' into paragraphs, breaks each into iLines, then builds a position array
	 * per line. iMaxLines is checked against the running iLines size, so it caps lines over all
	 * paragraphs.
	 */
	private void RequestBreakLines() {
		iLines.clear();
		// No width yet or no text leaves no lines; measureWidth calls again once a width is known.
		if (iTotalWidth <= 0 || iText == null || iText.length() <= 0) {
			return;
		}
		
		iTextPos.clear();
		String text = iText;
		StringBuilder templine = null;
		while(true) {
			int end = text.indexOf('\n');
			if (end == -1) {
				break;
			}
			String line;
			// A "\r\n" ending drops the '\r' too.
			if (end > 0 && text.charAt(end - 1) == '\r') {
				line = text.substring(0, end - 1);
			} else {
				line = text.substring(0, end);
			}
			// The indent is added before breaking, so it takes width and counts in emphasis
			// offsets.
			if (iPrgInded) {
				if (templine == null)
					templine = new StringBuilder();
				templine.setLength(0);
				templine.append("　　");
				templine.append(line);
				line = templine.toString();
			}
			SmartBreakText(line);
			// skip blanks after the line break, but keep further line breaks
			int skip = 1;
			int len = text.length();
			while (end + skip < len) {
				if ((text.charAt(end + skip) != '\n' && text.charAt(end + skip) <= ' ') || text.charAt(end + skip) == '　') {
					skip++;
					continue;
				} else {
					break;
				}
			}
			// An empty paragraph ("\n\n") reaches SmartBreakText as "" and becomes one empty line,
			// keeping the blank line.
			text = text.substring(end + skip);
		}

		// Text after the last newline, or all of it when there is none.
		if (text.length() > 0) {
			if (iPrgInded) {
				if (templine == null)
					templine = new StringBuilder();
				templine.setLength(0);
				templine.append("　　");
				templine.append(text);
				text = templine.toString();
			}
			SmartBreakText(text);
		}
		
		int linecount = iLines.size();
		if (linecount > 0) {
			float y = getPaddingTop() - iAscent + iTopMorePadding;
			for (int i = 0; i < linecount; i++) {
				float[] pos = buildTextPositions((String)iLines.get(i), y, i == 0);
				iTextPos.add(pos);
				y += iTextHeight + iLineSpace;
			}
		}
		
		// Inside a RelativeLayout, one line is centred horizontally and more lines align left.
		if (iAutoAligned && (getParent() instanceof RelativeLayout)) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
			if (iLines.size() <= 1) {
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);  
			} else {
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);  
			}
		}
	}

	/**
	 * Adds lines for one paragraph to iLines. lineBegin and lineEnd only decide whether the
	 * paragraph is all blank; then one empty line is added if room remains.
	 */
	private void breakText(final String words,
			float maxwidth, int lineBegin, int lineEnd, int skip) {
		int count = words.length();
		if (count - lineEnd <= lineBegin) {
			if (iLines.size() < iMaxLines) {
				iLines.add("");
			}
			return;
		} else if (iLines.size() >= iMaxLines) {
			return;
		}

		float curlinewidth = 0;
		// Line width inside the padding, with one iCharDistance added back for the last char.
		float totalwidth = maxwidth - getPaddingLeft() - getPaddingRight() + iCharDistance;
		if (iListDrawable != null) {
			totalwidth -= iListModeCharXOffset;
		}

		int count_char_in_a_line = 0;
		int eng_char_count = 0;
		// One-element array through which GetWord returns the word width.
		float wordwidth[] = new float[1];
		for (int i = 0; i < count; i++) {
			char c = words.charAt(i);

			// A run of ASCII letters is kept whole when it fits on a line, so lines break before
			// the word rather than inside it.
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
				eng_char_count = GetWord(words, i, wordwidth);
				if (wordwidth[0] <= totalwidth) {
					curlinewidth += wordwidth[0];
					// The word overflows: the line ends before it, and i-- makes the loop restart
					// at the word on the new line.
					if (curlinewidth > totalwidth) {
						// On the last allowed line the char before the overflow is dropped and "…"
						// appended, so the marker fits.
						if (iLines.size() == iMaxLines - 1) {
							String lastline = words.substring(i
									- count_char_in_a_line, i - 1);
							iLines.add(String.format("%s…", lastline));
							break;
						}
						String line = words.substring(i
								- count_char_in_a_line, i);
						iLines.add(line);
						curlinewidth = 0;
						count_char_in_a_line = 0;
						i--;

						if (iLines.size() >= iMaxLines) {
							count_char_in_a_line = 0;
							break;
						}
					} else {
						// The whole word fits: jump past it and count all its letters on this
						// line.
						i += eng_char_count - 1;
						count_char_in_a_line += eng_char_count;
					}
				} else {
					// the word is wider than a line, break it char by char
					curlinewidth += GetCharWidth(c);
					// The first iBigCharCount chars of the first line are wider by
					// iBigCharSizeMore, matching how they are drawn.
					if (i < iBigCharCount && iLines.size() == 0) {
						curlinewidth += iBigCharSizeMore;
					}
					if (curlinewidth > totalwidth) {
						if (iLines.size() == iMaxLines - 1) {
							String lastline = words.substring(i
									- count_char_in_a_line, i - 1);
							iLines.add(String.format("%s…", lastline));
							break;
						}
						String line = words.substring(i
								- count_char_in_a_line, i);
						iLines.add(line);
						curlinewidth = 0;
						count_char_in_a_line = 0;
						i--;

						if (iLines.size() >= iMaxLines) {
							count_char_in_a_line = 0;
							break;
						}
					} else {
						count_char_in_a_line++;
					}
				}
			} else {

				curlinewidth += GetCharWidth(c);
				if (i < iBigCharCount && iLines.size() == 0) {
					curlinewidth += iBigCharSizeMore;
				}
				
				// When a char overflows, count_char_in_a_line covers the chars already on the
				// line, which run from i - count to i.
				if (curlinewidth > totalwidth) {
					
					// A closing quote stays on the full line. Other listed punctuation, except an
					// opening quote, moves to the next line with the char before it. Example:
					// overflow at i with 10 chars on the line: i and count drop by 1, the line
					// gets 9 chars, and the next line starts at i - 1.
					if (c == '”') {
						i++;
						count_char_in_a_line++;
					} else if (c != '“' && 
							((c >= KFullwidthMarkBegin && c <= KFullwidthMarkEnd)
						|| (c >= KCjkMarkBegin && c <= KCjkMarkEnd)
						|| (c >= KSpecialChsBegin && c <= KSpecialChsEnd)
						|| (c >= KAsciiMarkBegin && c <= KAsciiMarkEnd))) {
						i--;
						count_char_in_a_line--;
					}
					// Last allowed line: cut one char before the overflow and add "…", then stop
					// without a trailing partial line.
					if (iLines.size() == iMaxLines - 1) {
						String lastline = words.substring(i
								- count_char_in_a_line, i - 1);
						iLines.add(String.format("%s…", lastline));
						break;
					}
					String line = words.substring(i
							- count_char_in_a_line, i);
					iLines.add(line);
					curlinewidth = 0;
					count_char_in_a_line = 0;
					// Resetting width and count, then i--, makes the next pass re-measure the
					// current char as the first one of the new line.
					i--;

					if (iLines.size() >= iMaxLines) {
						count_char_in_a_line = 0;
						break;
					}
				} else {
					count_char_in_a_line++;
				}

			}

		}
		// Chars after the last break form the final line, taken from the end of the paragraph.
		if (count_char_in_a_line > 0 && iLines.size() < iMaxLines) {
			String line = words.substring(count - count_char_in_a_line,
					count);
			iLines.add(line);
		}
	}

	/**
	 * Blank here means an ideographic space, any char up to ' ', or any char from 129 to 255. An
	 * all-blank text makes both counts equal its length.
	 */
	private void SmartBreakText(String text) {
		int count = text.length();
		// count the leading and trailing blank characters
		int skip_start = 0, skip_end = 0;
		for (skip_start = 0; skip_start < count; skip_start++) {
			if (text.charAt(skip_start) != '　'
			 && (text.charAt(skip_start) > ' ' && (text.charAt(skip_start) > 255 || text.charAt(skip_start) < 129))) {
				break;
			}
		}
		for (int i = count - 1; i >= 0; i--) {
			if (text.charAt(i) != '　'
			 && (text.charAt(i) > ' ' && (text.charAt(i) > 255 || text.charAt(i) < 129))) {
				break;
			}
			skip_end++;
		}
		// Lines are broken against the full view width, and breakText removes padding and the list
		// offset.
		float skipmaxwidth = iTotalWidth;
		breakText(text, skipmaxwidth, skip_start, skip_end, 0);
		return;
	}

	/**
	 * Counts ASCII letters from cur and returns that count, with their summed width in
	 * wordwidth[0]. Letters within the first iBigCharCount of the first line also get
	 * iBigCharSizeMore.
	 */
	public int GetWord(String words, int cur, float wordwidth[]) {
		wordwidth[0] = 0;

		int i = 0;
		int length = words.length();
		while ((cur + i) <= length - 1) {
			char c = words.charAt(cur + i);
			if ((c < 'a' || c > 'z') && (c < 'A' || c > 'Z')) {
				break;
			}
			// Letters always lie below 256, so the per-char table covers them.
			wordwidth[0] += iAsciiFontWidth[c] + iCharDistance;
			if (cur + i < iBigCharCount && iLines.size() == 0) {
				wordwidth[0] += iBigCharSizeMore;
			}
			i++;
		}
		return i;
	}

}
