/*
 * Callback through which PreUpdateManager reports a finished task ID and its optional payload.
 */
package com.fenneLin.action;

public interface PreUpdateManager$MPreUpateObserver
{
	abstract void OnUpdateNotify(final int taskID,final Object... args);
}
