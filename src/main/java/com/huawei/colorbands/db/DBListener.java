/*
 * Callback that hands back a single result of type T through restult.
 */
package com.huawei.colorbands.db;

public interface DBListener<T> {
    void restult(T result);
}
