/*
 * Shows the strings in listTimeLines, one per row, in a single TextView. The list starts empty and
 * getCount follows its size. Instances come only from the static factory, which accepts modes 0
 * and 1.
 */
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

    /**
     * Private, so getinitMainListViewAdapter is the only way to build one.
     */
    private MainListViewAdapter(Context context,LayoutInflater mInflater){
        this.mLayoutInflater = mInflater;
        this.context = context;
    }
    /**
     * Mode 0 and mode 1 each give a new adapter on the caller's context and inflater, so none
     * outlives the screen that asked for it; any other mode returns null.
     */
    public static MainListViewAdapter getinitMainListViewAdapter(Context context,LayoutInflater mInflater, int mode) {


        switch(mode){
            case 0 :
                return new MainListViewAdapter(context,mInflater);
            case 1 :
                return new MainListViewAdapter(context,mInflater);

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
            // Inflating with a null parent means the root layout_* attributes of the item layout
            // are ignored.
            view = mLayoutInflater.inflate(R.layout.listview_item_main, null);
            holder = new ViewHolder();
            holder.describe = (TextView) view.findViewById(R.id.describe);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }

        // The text is set on every call because a recycled row still holds the text of its
        // previous position.
        holder.getItemDate(holder,listTimeLines,position);
        return view;
    }

    class ViewHolder {
        TextView describe;

        /**
         * Writes the string at position into describe; a position past the end of timelines throws
         * IndexOutOfBoundsException.
         */
        public void getItemDate(ViewHolder holder, List<String> timelines, int position) {
            holder.describe.setText(timelines.get(position));
        }
    }
}
