package com.zenvaza.baseadpter.provider;

import com.zenvaza.baseadpter.entity.SleepData;
import com.zenvaza.baseadpter.entity.SportData;

import java.util.List;

/**
 * Records of a sync: the stored history at its end, and the band's real-time records as they come.
 */
public interface IOnSyncDatasListener {

    public void onTimeOut();

    //历史数据
    public void onResultCallBack(List<SportData> sportDatas, List<SleepData> sleepDatas);

    //实时数据
    public void onRealyResultCallBack(List<SportData> sportDatas, List<SleepData> sleepDatas);
}
