/*
 * Callback through which a request reports its final result and transfer progress.
 */
package com.fenneLin.http;

public interface IHttpCallback
{
    /**
     * http请求结果回调接口
     */
    void onComplete(int requestid, int statusCode, Object requestData, Object data);

    /**
     * http请求进度回调接口
     */
    void onUpdate(int requestDataid, int progress, int total);
}
