/*
 * Backs a list view of UV readings, where each row shows a formatted time and a level text for one
 * UVInfo. The data list is replaced through refresh or emptied through clear, and each call
 * notifies the view. getView reuses recycled rows through a ViewHolder stored in the view tag.
 */
package com.huawei.colorbands.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvaza.baseadpter.entity.UVInfo;
import com.huawei.colorbands.R;
import com.huawei.colorbands.utils.FoodAndSleepQualityNoteUtils;
import com.huawei.colorbands.utils.TextSpannableUtils;

import java.util.ArrayList;
import java.util.List;

public class DetailUVAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mLayoutInflater;

    boolean DEBUG = false;
    private String TAG = "DetailUVAdapter";
    /**
     * refresh stores the caller's list itself rather than a copy, so clear empties that same list.
     */
    private List<UVInfo> listuvinfos = new ArrayList<UVInfo>();
    int UV_1_2_COLOR = Color.rgb(15, 209, 78);
    int UV_3_5_COLOR = Color.rgb(255, 255, 94);
    int UV_6_9_COLOR = Color.rgb(255, 168, 53);
    int UV_10_15_COLOR = Color.rgb(255, 52, 52);
    public DetailUVAdapter(Context context,LayoutInflater mInflater){
        this.mLayoutInflater = mInflater;
        this.context = context;
    }

    /**
     * A null argument becomes a new empty list, so getCount never sees null.
     */
    public void refresh(List<UVInfo> uvInfos){
        if(null==uvInfos){
            listuvinfos = new ArrayList<UVInfo>();
        }else{
            this.listuvinfos = uvInfos;
        }
        notifyDataSetChanged();
    }

    public void clear(){
        if(null!=this.listuvinfos)
            this.listuvinfos.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listuvinfos.size();
    }

    @Override
    public Object getItem(int position) {
        return this.listuvinfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        if (view == null) {
            // Inflating with a null parent means the root layout_* attributes of the item layout
            // are not applied.
            view = mLayoutInflater.inflate(R.layout.listview_item_detail_uv_item, null);
            holder = new ViewHolder();
            holder.mUVTime = (TextView) view.findViewById(R.id.detail_uv_time);
            holder.mUVLevel = (TextView) view.findViewById(R.id.detail_uv_level);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }

        // Rows past the end of the list keep whatever text the recycled view already had.
        if(null != listuvinfos && position<listuvinfos.size()){
            // time is in seconds, and the 1000L factor below makes the product a long; for
            // example, 1,700,000,000 s would overflow an int if multiplied by an int 1000.
            int time = this.listuvinfos.get(position).getTime();
            int level = this.listuvinfos.get(position).getLevel();

            // time is in seconds, the formatter expects milliseconds
            String hmsDate = TextSpannableUtils.CreateDetailUVViewDateStringForm(context, time * 1000L);

            holder.mUVTime.setText(hmsDate);
            holder.mUVLevel.setText(FoodAndSleepQualityNoteUtils.getUVLevelQuality(context, level));
        }

        return view;
    }
    /**
     * Levels below 3 (including negatives) get the first colour, 3–5 the second, 6–9 the third,
     * and 10 or more the last; a null TextView is ignored.
     */
    public void setColor(int uvLevel,TextView mTv) {
        if(mTv==null)return;
        if(uvLevel<3) {
            mTv.setTextColor(UV_1_2_COLOR);
        }else if(uvLevel<6){
            mTv.setTextColor(UV_3_5_COLOR);
        }else if(uvLevel<10){
            mTv.setTextColor(UV_6_9_COLOR);
        }else{
            mTv.setTextColor(UV_10_15_COLOR);
        }
    }
    /**
     * Caches the two row TextViews so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView mUVTime;
        TextView mUVLevel;
    }
}
