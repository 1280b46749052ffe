package com.fenneLin.views;

/**
 * Marks a bookstore home section (Navi_N); the sections share MNaviFragmentAbstract.
 */
public interface MNaviFragment {
}
