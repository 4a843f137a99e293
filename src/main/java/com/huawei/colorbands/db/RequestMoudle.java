/*
 * Runs a RequestInterface's requstDbDoing on the shared single-thread executor. It then posts the
 * returned value to the given Handler, so resultObj runs on that handler's thread. Because the
 * executor has one thread, requests queue behind each other.
 */
package com.huawei.colorbands.db;

import android.os.Handler;

public class RequestMoudle<T> {

    private RequestInterface<T> dbInterface;

    public RequestMoudle(RequestInterface<T> request){
        dbInterface = request;
    }
    public void handlerPosrt(final  Handler handler){
        MyScheduledExecutorService.getService().submit(new Runnable() {
            @Override
            public void run() {
                // If this throws, submit stores the exception in the discarded Future, so no
                // result is posted and resultObj is never called.
                T obj = dbInterface.requstDbDoing();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dbInterface.resultObj(obj);
                    }
                });

            }
        });
    }
}
