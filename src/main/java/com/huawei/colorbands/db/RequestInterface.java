/*
 * Two-step contract: requstDbDoing produces a value, and resultObj receives it. RequestMoudle
 * calls them on different threads.
 */
package com.huawei.colorbands.db;

public interface RequestInterface<T> {
    T requstDbDoing();
    void resultObj(T obj);
}
