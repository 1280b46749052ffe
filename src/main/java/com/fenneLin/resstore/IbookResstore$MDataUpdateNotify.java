/*
 * IbookResstore calls this with parsed items, or a null list on failure.
 */
package com.fenneLin.resstore;

import java.util.List;

public interface IbookResstore$MDataUpdateNotify {
	public boolean OnNewDataArrived(int aReqId,int aErrCode,List aDataList,Object... aArrParam);		
}
