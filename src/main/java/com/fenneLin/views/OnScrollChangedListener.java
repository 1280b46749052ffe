package com.fenneLin.views;

/**
 * PageTextView翻页/滚屏通知: scrollChanged(Integer.MIN_VALUE, 1, 0, 0)下翻前, (Integer.MIN_VALUE, 0, 0, 1)上翻前,
 * (0, 1, 0, 0)/(0, 0, 0, 1)惯性滚屏结束; OnRestoreOldPage拖动取消, 恢复原页.
 */
public interface OnScrollChangedListener {
	void scrollChanged(int l, int t, int oldl, int oldt);

	void OnRestoreOldPage();
}
