package com.fenneLin.resstore;

import java.util.List;

public interface ResDataListener
{
	/**
	 * @param reqType  由前端请求的资源类型
	 * @param errCode  错误码，0表示请求成功
	 * @param data     由服务器返回的数据List;其类型是在Meta里面定义的
	 * @param param    请求时附带的参数
	 */
	public boolean OnNewDataArrived(int reqType, int errCode, List data, Object ...param);
}
