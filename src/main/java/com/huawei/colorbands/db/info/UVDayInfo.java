package com.huawei.colorbands.db.info;

import com.zenvaza.baseadpter.entity.UVInfo;
import java.util.ArrayList;
import java.util.List;

/**
 * The UV readings of one day; time is the day's start in seconds.
 */
public class UVDayInfo {

    private int time;
    private List<UVInfo> listInfos = new ArrayList<>();

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public List<UVInfo> getListInfos() {
        return listInfos;
    }

    public void setListInfos(List<UVInfo> listInfos) {
        this.listInfos = listInfos;
    }
}
