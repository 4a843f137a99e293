/*
 * Feeds a ListView with the day's timeline of activity records, one row per CheckAllInfo. refresh
 * swaps in a new list and clear empties it, and both notify the list. getView recycles rows
 * through a ViewHolder kept as the row tag, resets every optional part, then fills in the
 * duration, the HH:mm range and the details according to the record's data type. Start and end
 * times are seconds, converted to milliseconds for DateConvertUtils, and the first and last rows
 * adjust the vertical connector lines.
 */
package com.huawei.colorbands.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.colorbands.R;
import com.huawei.colorbands.db.info.CheckAllInfo;
import com.huawei.colorbands.utils.DateConvertUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainTimelineAdapter extends BaseAdapter {
    boolean DEBUG = false;
    private String TAG = "MainListViewAdapter";

    private Context context;
    private LayoutInflater mLayoutInflater;
    /**
     * Never null: it starts empty and refresh swaps null for a new empty list.
     */
    private List<CheckAllInfo> listTimeLines = new ArrayList<>();


    public MainTimelineAdapter(Context context, LayoutInflater mLayoutInflater) {
        super();

        this.mLayoutInflater = mLayoutInflater;
        this.context = context;
    }

    /**
     * Keeps the caller's list object itself, not a copy, so clear() later empties that same list
     * and changes the caller makes show on the next redraw.
     */
    public void refresh(List<CheckAllInfo> listTimeLines) {
        if (null == listTimeLines) {
            this.listTimeLines = new ArrayList<CheckAllInfo>();
        } else {
            this.listTimeLines = listTimeLines;
        }

        notifyDataSetChanged();
    }

    public void clear() {
        if (null != listTimeLines) {
            this.listTimeLines.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listTimeLines.size();
    }

    @Override
    public Object getItem(int position) {
        return listTimeLines.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids are not stable across refreshes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // One decimal with US symbols for calories, so the separator is always a dot.
        DecimalFormat decimalFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));

        // Rows are inflated once and reused; the holder stored as the tag avoids repeating the
        // findViewById lookups on recycled rows.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.listview_item_main, null);
            holder.timelineImageView = (ImageView) convertView.findViewById(R.id.time_line_image);
            holder.timelineStyle = (TextView) convertView.findViewById(R.id.time_line_style);
            holder.timelineTime = (TextView) convertView.findViewById(R.id.time_line_time);
            holder.timelineSegmentCenter = (TextView) convertView.findViewById(R.id.time_line_time_segment_center);
            holder.timelineSegmentBottom = (TextView) convertView.findViewById(R.id.time_line_time_segment_bottom);
            holder.timelineArrowView = (ImageView) convertView.findViewById(R.id.time_line_right_arrow);
            holder.timelineDetail = (TextView) convertView.findViewById(R.id.time_line_detail);
            holder.timelinevertical = convertView.findViewById(R.id.time_line_vertical);
            holder.timelineverticalTop = convertView.findViewById(R.id.time_line_vertical_in_top);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        StringBuilder sbDetail = new StringBuilder();
        // A position past the end leaves the recycled row untouched.
        if (null != listTimeLines && position < listTimeLines.size()) {
            int startTime = listTimeLines.get(position).getStatTime();
            int endTime = listTimeLines.get(position).getEndTime();
            // Whole minutes counted inclusively: start 3600 and end 5400 give 1800 / 60 + 1 = 31
            // minutes.
            String time = minuterConvertHour((endTime - startTime) / 60 + 1);
            holder.timelineTime.setText(time);
            // Multiplying by a long literal keeps large second counts from overflowing int.
            String start = DateConvertUtils.convertUTCToUser(startTime * 1000L, "HH:mm");
            String end = DateConvertUtils.convertUTCToUser(endTime * 1000L, "HH:mm");
            holder.timelineSegmentCenter.setText(start + "~" + end);
            holder.timelineSegmentBottom.setText(start + "~" + end);
            // Every optional part is reset here because a recycled row may still carry another
            // type's visibility; the switch below turns on only what this type uses.
            holder.timelineSegmentCenter.setVisibility(View.GONE);
            holder.timelineSegmentBottom.setVisibility(View.GONE);
            holder.timelineArrowView.setVisibility(View.INVISIBLE);
            holder.timelineDetail.setVisibility(View.GONE);
            holder.timelineverticalTop.setVisibility(View.GONE);
            holder.timelinevertical.setVisibility(View.VISIBLE);

            // Walk and run detail lists steps, calories stored in tenths (250 shows as 25.0) and
            // distance.
            sbDetail.append(listTimeLines.get(position).getStepValue()).append(context.getString(R.string.unit_step)).append(" , ");
            sbDetail.append(decimalFormat.format(listTimeLines.get(position).getKcalValue() / 10.0f)).append(context.getString(R.string.unit_cal)).append(" , ");
            // Only values strictly above 1000 m switch to kilometres with two decimals, so exactly
            // 1000 still shows as metres and 1500 shows as 1.50 km.
            if (listTimeLines.get(position).getDistanceValue() > 1000) {
                sbDetail.append(new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US)).format((float) listTimeLines.get(position).getDistanceValue() / 1000)).append(context.getString(R.string.unit_km));
            } else {
                sbDetail.append(listTimeLines.get(position).getDistanceValue()).append(context.getString(R.string.unit_m));
            }

            switch (listTimeLines.get(position).getDataType()) {
                case STEP:
                    holder.timelineImageView.setImageResource(R.drawable.time_line_walk);
                    holder.timelineStyle.setText(context.getString(R.string.time_line_walk));
                    holder.timelineDetail.setText(sbDetail.toString());
                    holder.timelineDetail.setVisibility(View.VISIBLE);
                    holder.timelineSegmentBottom.setVisibility(View.VISIBLE);
                    break;
                case RUN:
                    holder.timelineImageView.setImageResource(R.drawable.time_line_run);
                    holder.timelineStyle.setText(context.getString(R.string.time_line_run));
                    holder.timelineDetail.setText(sbDetail.toString());
                    holder.timelineDetail.setVisibility(View.VISIBLE);
                    holder.timelineSegmentBottom.setVisibility(View.VISIBLE);
                    break;
                case BIKE:
                    holder.timelineImageView.setImageResource(R.drawable.time_line_cyling);
                    holder.timelineStyle.setText(context.getString(R.string.time_line_cyling));
                    // Cycling rows show only calories, without steps or distance.
                    holder.timelineDetail.setText(decimalFormat.format(listTimeLines.get(position).getKcalValue() / 10.0f) + context.getString(R.string.unit_cal));
                    holder.timelineDetail.setVisibility(View.VISIBLE);
                    holder.timelineSegmentBottom.setVisibility(View.VISIBLE);
                    break;
                // Sleep, UV and map rows show the centred time range and no detail line.
                case SLEEP:
                    holder.timelineImageView.setImageResource(R.drawable.time_line_sleep);
                    holder.timelineStyle.setText(context.getString(R.string.time_line_sleep));
                    holder.timelineSegmentCenter.setVisibility(View.VISIBLE);
                    break;
                case UV:
                    holder.timelineImageView.setImageResource(R.drawable.time_line_uv);
                    holder.timelineStyle.setText(context.getString(R.string.time_line_uv));
                    holder.timelineSegmentCenter.setVisibility(View.VISIBLE);
                    break;
                case MAP:
                    // Only map rows show the right arrow.
                    holder.timelineArrowView.setVisibility(View.VISIBLE);
                    holder.timelineImageView.setImageResource(R.drawable.time_line_map);
                    holder.timelineStyle.setText(context.getString(R.string.time_line_map));
                    holder.timelineSegmentCenter.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            // The last row hides the vertical connector and the first row shows the top one; the
            // values set above cover the middle rows.
            if (position == listTimeLines.size() - 1) {
                holder.timelinevertical.setVisibility(View.GONE);
            }
            if (position == 0) {
                holder.timelineverticalTop.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Under 60 the value is shown as minutes alone; otherwise it is hours then the remaining
     * minutes, e.g. 125 gives 2 hours 5 minutes and 60 gives 1 hour 0 minutes, each number
     * followed by its unit string.
     */
    private String minuterConvertHour(int minuter) {
        StringBuilder stringBuilder = new StringBuilder();
        if (minuter < 60) {
            stringBuilder.append(minuter).append(context.getString(R.string.unit_mimuter));
        } else {
            int hours = minuter / 60;
            int minutes = minuter % 60;
            stringBuilder.append(hours).append(context.getString(R.string.unit_hour));
            stringBuilder.append(minutes).append(context.getString(R.string.unit_mimuter));
        }
        return stringBuilder.toString();
    }

    /**
     * Caches a row's child views; the two plain View fields are the vertical connector segments
     * toggled for the first and last rows.
     */
    class ViewHolder {
        ImageView timelineImageView;
        TextView timelineStyle;
        TextView timelineTime;
        TextView timelineSegmentCenter;
        TextView timelineSegmentBottom;
        ImageView timelineArrowView;
        TextView timelineDetail;
        View timelinevertical, timelineverticalTop;
    }
}
