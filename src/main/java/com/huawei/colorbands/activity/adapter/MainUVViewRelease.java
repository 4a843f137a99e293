/*
 * Drives the home-screen UV card through two states: showing a reading, filled by refreshHeadDate
 * from the day's newest entry, and testing, begun by startUVTest and ended by stopUVTest. Both
 * states share isTesting: while it is set, refreshHeadDate leaves the card alone and the ring's
 * OnTimeCount callback writes each count into the level text and passes it to the listener,
 * stopping the test at zero. Touches on the ring are only forwarded to the listener as down and up
 * events; the card itself never starts a test.
 */
package com.huawei.colorbands.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvaza.baseadpter.entity.UVInfo;
import com.huawei.colorbands.R;
import com.huawei.colorbands.db.info.UVDayInfo;
import com.huawei.colorbands.utils.FoodAndSleepQualityNoteUtils;
import com.huawei.colorbands.utils.TextSpannableUtils;
import com.huawei.colorbands.view.CircleProgressBar;

import java.util.List;

/**
 * Home-screen UV card: shows the day's latest UV reading, and runs a UV test on the ring with a
 * five-step countdown.
 */
public class MainUVViewRelease extends MainBaseView<UVDayInfo> {
    /** The ring is full at this UV index. */
    private static final int MAX_UV_LEVEL = 11;
    /**
     * Receives countdown ticks and ring taps; it may be null, and every use checks for that.
     */
    private OnUVRealyTimeListener uvRealyTimeListener;
    /**
     * Chooses the time line's text in refreshHeadDate; it keeps its last set value between
     * refreshes.
     */
    private boolean isCurrentTest = false;
    /**
     * Set by startUVTest and cleared by stopUVTest; it blocks a second start and keeps refreshes
     * from overwriting the countdown.
     */
    private boolean isTesting = false;

    public MainUVViewRelease(Context context, OnMainViewClickListener listener, String viewType) {
        super(context, listener, viewType);
        initView();
    }

    @Override
    protected void initView() {
        // Inflated without a parent, so the layout root's own layout parameters are not applied
        // here.
        view = LayoutInflater.from(context).inflate(R.layout.view_main_uv, null);
        viewHolder = new MainUVHolder();
        viewHolder.initView(view);
    }

    @Override
    public View getHeadView() {
        return view;
    }

    public void setOnUVRealyTimeListener(OnUVRealyTimeListener listener) {
        uvRealyTimeListener = listener;
    }

    /**
     * true marks the shown reading as the result of the test just done.
     */
    public void setCurrentTimeTest(boolean isCurrentTest) {
        this.isCurrentTest = isCurrentTest;
    }

    /**
     * Shows the latest reading of the day, or the test hint when there is none. A running test
     * keeps its countdown on screen.
     */
    @Override
    public void refreshHeadDate(boolean active, UVDayInfo uvDayInfo) {
        if (isTesting) {
            return;
        }
        MainUVHolder holder = (MainUVHolder) viewHolder;
        UVInfo latest = null;
        // A null day, or a day with no entries, leaves latest null and shows the hint.
        if (uvDayInfo != null) {
            List<UVInfo> infos = uvDayInfo.getListInfos();
            for (UVInfo info : infos) {
                // With >= the later entry wins on equal times, so of two readings at the same
                // second the one further down the list is shown.
                if (latest == null || info.getTime() >= latest.getTime()) {
                    latest = info;
                }
            }
        }
        if (latest == null) {
            holder.levelTv.setText(R.string.main_uv_defaul_value);
            holder.qualityTv.setText(R.string.main_uv_test_hint);
            holder.noteTv.setText("");
            holder.timeTv.setText("");
            // The ring is emptied without animation.
            viewHolder.circleProgressBar.setProgress(0, false);
            return;
        }
        float level = latest.getLevel();
        holder.levelTv.setText(String.valueOf(latest.getLevel()));
        holder.qualityTv.setText(FoodAndSleepQualityNoteUtils.getUVLevelQuality(context, level));
        holder.noteTv.setText(FoodAndSleepQualityNoteUtils.getUVLevelProtectNote(context, level));
        if (isCurrentTest) {
            holder.timeTv.setText(R.string.main_uv_current_test);
        } else {
            holder.timeTv.setText(TextSpannableUtils.CreateDetailUVViewDateStringForm(context,
                    latest.getTime() * 1000L));
        }
        // Example: level 6 gives 600 / 11 = 54 in integer division; level 11 gives 100, and higher
        // levels are clamped to 100 below.
        int progress = latest.getLevel() * 100 / MAX_UV_LEVEL;
        // A level of 0 gives progress 0, which is raised to 1, so a real zero reading is set apart
        // from the 0 used when there is no data.
        viewHolder.circleProgressBar.setProgress(progress > 100 ? 100 : (progress == 0 ? 1 : progress), active);
    }

    /**
     * Starts the ring's countdown. Returns false when a test already runs.
     */
    public boolean startUVTest() {
        if (isTesting) {
            return false;
        }
        isTesting = true;
        MainUVHolder holder = (MainUVHolder) viewHolder;
        // The level text starts at 5, the first value of the ring's countdown.
        holder.levelTv.setText(String.valueOf(5));
        holder.qualityTv.setText(R.string.main_uv_testing);
        holder.noteTv.setText("");
        holder.timeTv.setText("");
        viewHolder.circleProgressBar.startUVWare();
        viewHolder.circleProgressBar.invalidate();
        return true;
    }

    public void stopUVTest() {
        // Clearing the flag first makes any later OnTimeCount, such as the repeated 0, return
        // early.
        isTesting = false;
        viewHolder.circleProgressBar.stopUVWare();
        viewHolder.circleProgressBar.invalidate();
    }

    class MainUVHolder extends ViewHolder {
        TextView levelTv;
        TextView qualityTv;
        TextView noteTv;
        TextView timeTv;

        @Override
        void initView(View v) {
            mainBgLayout = v.findViewById(R.id.main_uv_bg_layout);
            circleProgressLayout = (RelativeLayout) v.findViewById(R.id.circle_uv_layout);
            circleProgressBar = (CircleProgressBar) v.findViewById(R.id.circle_uv);
            levelTv = (TextView) v.findViewById(R.id.main_uv_level);
            qualityTv = (TextView) v.findViewById(R.id.main_uv_quality);
            noteTv = (TextView) v.findViewById(R.id.main_uv_note);
            timeTv = (TextView) v.findViewById(R.id.main_uv_time);
            // The ring view is drawn on a software layer rather than through hardware
            // acceleration.
            circleProgressBar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            circleProgressBar.setOnProgressChangerListner(new CircleProgressBar.OnProgressChangerListner() {
                @Override
                public void OnProgressChanger(int progress) {
                }

                @Override
                public void OnTimeCount(int time) {
                    // The ring counts 5 down to 0 and reports 0 twice; only a running test
                    // passes the count on, and 0 ends it.
                    if (!isTesting) {
                        return;
                    }
                    // Each tick overwrites the level text, so during the test the card counts 5, 4
                    // and so on down to 0.
                    levelTv.setText(String.valueOf(time));
                    if (uvRealyTimeListener != null) {
                        // autoClose is always true on this path, since the ring's own count is
                        // reporting.
                        uvRealyTimeListener.onTestEnd(time, true);
                    }
                    // At 0 the test stops; the second 0 then finds isTesting false and is dropped,
                    // so the listener gets 0 only once.
                    if (time <= 0) {
                        stopUVTest();
                    }
                }
            });
            circleProgressBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only ACTION_DOWN is forwarded, and returning false leaves the event
                    // unconsumed, so the click listener below still gets its click.
                    if (event.getAction() == MotionEvent.ACTION_DOWN && uvRealyTimeListener != null) {
                        uvRealyTimeListener.onClickDown();
                    }
                    return false;
                }
            });
            circleProgressBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (uvRealyTimeListener != null) {
                        uvRealyTimeListener.onClickUp();
                    }
                }
            });
            // Starting texts, shown until the first refreshHeadDate.
            levelTv.setText(R.string.main_uv_defaul_value);
            qualityTv.setText(R.string.main_uv_test_hint);
        }
    }

    /**
     * Reports the UV test to the main page.
     */
    public interface OnUVRealyTimeListener {
        /**
         * currentNumber is the countdown (5 to 0); autoClose is true when the ring reports it.
         */
        void onTestEnd(int currentNumber, boolean autoClose);

        /**
         * Called when the ring is clicked, after the press has ended.
         */
        void onClickUp();

        /**
         * Called on the first touch of the ring, before any click.
         */
        void onClickDown();
    }
}
