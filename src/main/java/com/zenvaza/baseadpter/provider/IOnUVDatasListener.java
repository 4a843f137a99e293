package com.zenvaza.baseadpter.provider;

import com.zenvaza.baseadpter.entity.UVInfo;

/**
 * One UV reading per call while a UV test runs; errorCode 0 means a valid reading.
 */
public interface IOnUVDatasListener {

    public void onResult(int errorCode, UVInfo uvinfo);
}
