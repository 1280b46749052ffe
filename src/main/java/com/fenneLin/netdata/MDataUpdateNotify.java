/*
 * Callback interface delivering a request id, error code, payload object and extras.
 */
package com.fenneLin.netdata;

public interface MDataUpdateNotify {
	public boolean OnNewDataArrived(int aReqId,int aErrCode,Object aData,Object... aArrParam);		
}
