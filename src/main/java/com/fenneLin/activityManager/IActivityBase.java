package com.fenneLin.activityManager;

/**
 * Marker of the plug-in's base screens (BaseActivity). Nothing calls through it.
 */
public interface IActivityBase
{
}
