package com.huawei.colorbands.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.huawei.colorbands.R;

import java.util.ArrayList;
import java.util.List;

public class MainListViewAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mLayoutInflater;

    boolean DEBUG = false;
    private String TAG = "MainListViewAdapter";
    private List<String> listTimeLines = new ArrayList<String>();

    Intent intent = new Intent();
    private static MainListViewAdapter adapter1;
    private static MainListViewAdapter adapter2;

    private MainListViewAdapter(Context context,LayoutInflater mInflater){
        this.mLayoutInflater = mInflater;
        this.context = context;
    }
    /**
     * There is one shared instance for mode 0 and one for mode 1; any other mode returns null.
     * Each instance keeps the context and inflater from its first call, and later arguments are
     * ignored.
     */
    public static MainListViewAdapter getinitMainListViewAdapter(Context context,LayoutInflater mInflater, int mode) {


        switch(mode){
            case 0 :
                if(adapter1 == null){
                    adapter1 = new MainListViewAdapter(context,mInflater);
                }
                return adapter1;
            case 1 :
                if(adapter2 == null){
                    adapter2 = new MainListViewAdapter(context,mInflater);
                }
                return adapter2;

        }
        return null;
    }

    @Override
    public int getCount() {
        return listTimeLines.size();
    }

    @Override
    public Object getItem(int position) {
        return this.listTimeLines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.listview_item_main, null);
            holder = new ViewHolder();
            holder.describe = (TextView) view.findViewById(R.id.describe);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }

        // Text comes straight from the list at this position, with no bounds check.
        holder.getItemDate(holder,listTimeLines,position);
        return view;
    }

    class ViewHolder {
        TextView describe;

        public void getItemDate(ViewHolder holder, List<String> timelines, int position) {
            holder.describe.setText(timelines.get(position));
        }
    }
}
