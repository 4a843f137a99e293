/*
 * Builds the home-screen sleep card and refills it from a SleepDayInfo. The constructor inflates
 * the layout, loads the tip strings and creates MainSleepHolder, which finds the views and shows
 * zero defaults. After that, refreshHeadDate fills the time texts, the ring shares, the quality
 * label and one or two tip lines. Which tip appears depends on the current hour and on the sleep
 * quality. Tapping the ring opens DetailDataActivity for sleep.
 */
package com.huawei.colorbands.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvaza.basecomm.util.DateConvertUtils;
import com.huawei.colorbands.R;
import com.huawei.colorbands.activity.DetailDataActivity;
import com.huawei.colorbands.db.info.SleepDayInfo;
import com.huawei.colorbands.utils.CommonUtil;
import com.huawei.colorbands.utils.FoodAndSleepQualityNoteUtils;
import com.huawei.colorbands.utils.TextSpannableUtils;
import com.huawei.colorbands.view.CircleProgressBar;

import java.util.Random;

/**
 *首页睡眠佩戴带的情况
 *
 */
public class MainSleepView extends MainBaseView<SleepDayInfo> {
    final String TAG = "MainSleepView";
    boolean DEBUG = false;
    private String[] sleepBadNote = null;
    private String[] sleepNormalNote = null;
    private String[] sleepNiceNote = null;
    private String[] sleepNoonNote = null;
    private String[] sleepNoonNote1 = null;
    /**
     * Sets context and listener before calling initView, because initView needs context to inflate
     * the layout and read strings.
     */
    public MainSleepView(Context context,OnMainViewClickListener listener,String viewType) {
        super(context,listener,viewType);
        this.context = context;
        this.listener = listener;
        initView();
    }
    @Override
    protected void initView() {
        // Inflating with a null parent means the layout's root layout_* attributes are not applied
        // until the view is attached somewhere.
        view = LayoutInflater.from(context).inflate(R.layout.view_main_sleep,null);
        sleepBadNote = new String[] {context.getString(R.string.main_sleep_quality_note_bad1),context.getString(R.string.main_sleep_quality_note_bad2),
                context.getString(R.string.main_sleep_quality_note_bad3),context.getString(R.string.main_sleep_quality_note_bad4),context.getString(R.string.main_sleep_quality_note_bad5),
                context.getString(R.string.main_sleep_quality_note_bad6)};

        sleepNormalNote = new String[] {context.getString(R.string.main_sleep_quality_note_normal1),context.getString(R.string.main_sleep_quality_note_normal2),
                context.getString(R.string.main_sleep_quality_note_normal3),context.getString(R.string.main_sleep_quality_note_normal4),context.getString(R.string.main_sleep_quality_note_normal5),
                context.getString(R.string.main_sleep_quality_note_normal6)};

        sleepNiceNote = new String[] {context.getString(R.string.main_sleep_quality_note_nice1),context.getString(R.string.main_sleep_quality_note_nice2),
                context.getString(R.string.main_sleep_quality_note_nice3),context.getString(R.string.main_sleep_quality_note_nice4)};

        // Four afternoon tips, used when checkNoonSleep returns 1; indexed by nextInt(4).
        sleepNoonNote = new String[] {context.getString(R.string.main_sleep_noon_note_1),context.getString(R.string.main_sleep_noon_note_2),
                context.getString(R.string.main_sleep_noon_note_3),context.getString(R.string.main_sleep_noon_note_4)};
        // Two fallback afternoon tips, indexed by nextInt(2) in three places.
        sleepNoonNote1 = new String[] {context.getString(R.string.main_sleep_noon_note_5),context.getString(R.string.main_sleep_noon_note_6)};

        // Created last; its initView calls initData, which writes zero defaults into every view
        // before the first refresh.
        viewHolder = new MainSleepHolder();
        viewHolder.initView(view);
    }

    @Override
    public void refreshHeadDate(boolean active,SleepDayInfo sleepDayInfo) {
        // Formats the current time with the 24-hour "HH" pattern, so "09" parses to 9. The 14–17
        // afternoon window below depends on this value.
        String nowHour = DateConvertUtils.convertUTCToUser(System.currentTimeMillis(),"HH");
        int now = Integer.valueOf(nowHour);
        if (sleepDayInfo != null) {
            int awakeTime = sleepDayInfo.getAwakeTime();   //清醒睡眠时长
            int lightSleep =  sleepDayInfo.getLightDuration();   //浅睡时长
            int deepSleep =  sleepDayInfo.getDeepDuration();   //深睡时长
            int sleepTotal = sleepDayInfo.getDaySleeps();  //睡眠总时间
            //睡眠时间
            ((MainSleepHolder) viewHolder).mainSleepTimeTv.setText(TextSpannableUtils.CreateMainSleepCircleValueForm(context,sleepTotal));
            ((MainSleepHolder) viewHolder).mainLightSleepTimeTv.setText(TextSpannableUtils.CreateMainSleepDetailValueForm(context,lightSleep));
            ((MainSleepHolder) viewHolder).mainDeepSleepTimeTv.setText(TextSpannableUtils.CreateMainSleepDetailValueForm(context,deepSleep));
            ((MainSleepHolder) viewHolder).mainAwakeSleepTimeTv.setText(TextSpannableUtils.CreateMainSleepDetailValueForm(context,awakeTime));

            // All shares use sleepTotal+awakeTime as the denominator. A zero sum goes to the reset
            // branch, so no division by zero happens.
            if ((sleepTotal+awakeTime)!=0){
                float awakePlant = awakeTime/((sleepTotal+awakeTime)*1.0f) * 100;
                // A nonzero awake share under 1% is rounded up so it still shows on the ring.
                // Otherwise it is truncated. For example, 2 awake of 500 gives 0.4, which becomes
                // 1, while 20 of 500 gives 4.
                int awakePlantInt = awakePlant> 0 && awakePlant<1 ? (int)Math.ceil(awakePlant):(int)awakePlant;
                // Light share is truncated. With light 300 of 500 this gives 60.
                int lightSleep1 = (int) ((lightSleep/((sleepTotal+awakeTime)*1.0)*100));
                // The last entry is the remainder, so the three shares always add to 100 and it
                // absorbs truncation loss. For example, 100-4-60 gives 36.
                int[] sleepProgress = {100,awakePlantInt,lightSleep1,100-awakePlantInt-lightSleep1};
                viewHolder.circleProgressBar.setSleepProgress(sleepProgress,true);

                ((MainSleepHolder) viewHolder).mainSleepQualityTv.setText(FoodAndSleepQualityNoteUtils.getSleepQuality(context,deepSleep,(sleepTotal+awakeTime)));
                // Hours 14 through 17 inclusive. In this window the second tip line is hidden and
                // a single afternoon tip replaces the quality note.
                if (now>=14&&now<18){//下午2点到下午6点之间，填充午间睡眠的文案
                    if (CommonUtil.checkNoonSleep(sleepDayInfo) == 1){
                        // Random index 0–3 for the four sleepNoonNote entries.
                        int position = new Random().nextInt(4);
                        ((MainSleepHolder) viewHolder).mainSleepNoteTv.setText(sleepNoonNote[position]);
                        ((MainSleepHolder) viewHolder).mainSleepNoteTv1.setVisibility(View.GONE);
                    }else{
                        // Random index 0–1 for the two sleepNoonNote1 entries.
                        int position = new Random().nextInt(2);
                        ((MainSleepHolder) viewHolder).mainSleepNoteTv.setText(sleepNoonNote1[position]);//其它时间调用其它UI建议
                        ((MainSleepHolder) viewHolder).mainSleepNoteTv1.setVisibility(View.GONE);
                    }
                }else{
                    ((MainSleepHolder) viewHolder).mainSleepNoteTv.setText(FoodAndSleepQualityNoteUtils.getSleepQualityNote(context,deepSleep,(sleepTotal+awakeTime)));
                    ((MainSleepHolder) viewHolder).mainSleepNoteTv1.setVisibility(View.VISIBLE);
                    // Recomputed with the same arguments as the quality label. The tip array is
                    // chosen by matching the returned text against the three quality strings. If
                    // none matches, the second line stays visible with its earlier text.
                    String sleepQuality = FoodAndSleepQualityNoteUtils.getSleepQuality(context,deepSleep,(sleepTotal+awakeTime));
                    if (sleepQuality.equals(context.getString(R.string.sleep_quality_bad))){
                        // Index 0–5 into sleepBadNote.
                        int position = new Random().nextInt(6);
                        ((MainSleepHolder) viewHolder).mainSleepNoteTv1.setText(sleepBadNote[position]);
                    }else if (sleepQuality.equals(context.getString(R.string.sleep_quality_normal))){
                        // Index 0–5 into sleepNormalNote.
                        int position = new Random().nextInt(6);
                        ((MainSleepHolder) viewHolder).mainSleepNoteTv1.setText(sleepNormalNote[position]);
                    }else if (sleepQuality.equals(context.getString(R.string.sleep_quality_nice))){
                        // Index 0–3 into sleepNiceNote.
                        int position = new Random().nextInt(4);
                        ((MainSleepHolder) viewHolder).mainSleepNoteTv1.setText(sleepNiceNote[position]);
                    }
                }
            }else{
                // With no sleep and no awake time, the ring shows zero shares. The time texts
                // above still show the record's values.
                int[] sleepProgress = {100,0,0,0};
                viewHolder.circleProgressBar.setSleepProgress(sleepProgress,true);
                // Unlike the branch with data, there is no checkNoonSleep test here; the afternoon
                // always uses the two fallback tips.
                if (now>=14&&now<18){
                    int position = new Random().nextInt(2);
                    ((MainSleepHolder) viewHolder).mainSleepNoteTv.setText(sleepNoonNote1[position]);//其它时间调用其它UI建议
                    ((MainSleepHolder) viewHolder).mainSleepNoteTv1.setVisibility(View.GONE);
                }else{
                    ((MainSleepHolder) viewHolder).mainSleepNoteTv.setText(context.getString(R.string.main_sleep_quality_note));
                    ((MainSleepHolder) viewHolder).mainSleepNoteTv1.setVisibility(View.GONE);
                }
                ((MainSleepHolder) viewHolder).mainSleepQualityTv.setText(context.getString(R.string.main_uv_defaul_value));
            }
        }else{
            // With no record at all, the note follows the same hour rule as the zero-total case,
            // and every value is reset to zero below.
            if (now>=14&&now<18){
                int position = new Random().nextInt(2);
                ((MainSleepHolder) viewHolder).mainSleepNoteTv.setText(sleepNoonNote1[position]);//其它时间调用其它UI建议
                ((MainSleepHolder) viewHolder).mainSleepNoteTv1.setVisibility(View.GONE);
            }else{
                ((MainSleepHolder) viewHolder).mainSleepNoteTv.setText(context.getString(R.string.main_sleep_quality_note));
                ((MainSleepHolder) viewHolder).mainSleepNoteTv1.setVisibility(View.GONE);
            }

            ((MainSleepHolder) viewHolder).mainSleepTimeTv.setText(TextSpannableUtils.CreateMainSleepCircleValueForm(context,0));
            ((MainSleepHolder) viewHolder).mainLightSleepTimeTv.setText(TextSpannableUtils.CreateMainSleepDetailValueForm(context,0));
            ((MainSleepHolder) viewHolder).mainDeepSleepTimeTv.setText(TextSpannableUtils.CreateMainSleepDetailValueForm(context,0));
            ((MainSleepHolder) viewHolder).mainAwakeSleepTimeTv.setText(TextSpannableUtils.CreateMainSleepDetailValueForm(context,0));
            ((MainSleepHolder) viewHolder).mainSleepQualityTv.setText(context.getString(R.string.main_uv_defaul_value));
            // Same ring reset as initData, so a missing record looks like the initial state.
            int[] sleepProgress = {100,0,0,0};
            viewHolder.circleProgressBar.setSleepProgress(sleepProgress, true);
        }
    }
    /**
     * Returns the view inflated in initView; refreshHeadDate updates it in place.
     */
    @Override
    public View getHeadView() {
        return view;
    }
    /**
     * Holds the card's views. As an inner class it uses the outer context for strings and for
     * starting activities.
     */
    class MainSleepHolder extends ViewHolder {
        TextView mainSleepTimeTv;
        TextView mainSleepNoteTv;
        TextView mainSleepNoteTv1;
        TextView mainSleepQualityTv;
        TextView mainLightSleepTimeTv;
        TextView mainDeepSleepTimeTv;
        TextView mainAwakeSleepTimeTv;
        @Override
        public void initView(View view) {
            mainBgLayout = view.findViewById(R.id.main_view_bg_layout);
            mainSleepTimeTv = (TextView) view.findViewById(R.id.main_sleep_time);
            mainSleepNoteTv = (TextView) view.findViewById(R.id.main_sleep_note);
            mainSleepNoteTv1 = (TextView) view.findViewById(R.id.main_sleep_note_1);
            mainSleepQualityTv = (TextView) view.findViewById(R.id.main_sleep_quality);
            mainLightSleepTimeTv = (TextView) view.findViewById(R.id.main_light_sleep_time);
            mainDeepSleepTimeTv = (TextView) view.findViewById(R.id.main_deep_sleep_time);
            mainAwakeSleepTimeTv = (TextView) view.findViewById(R.id.main_awake_time);
            circleProgressLayout = (RelativeLayout) view.findViewById(R.id.circle_sleep_layout);
            circleProgressBar = (CircleProgressBar) view.findViewById(R.id.circle_sleep);
            // Forces software rendering for the ring view.
            circleProgressBar.setLayerType(CircleProgressBar.LAYER_TYPE_SOFTWARE,null);
            // Only the ring is clickable. It opens the detail screen with an extra telling it to
            // show sleep data.
            circleProgressBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent detailIntent = new Intent(context,DetailDataActivity.class);
                    detailIntent.putExtra(DetailDataActivity.FROM,DetailDataActivity.FROM_SLEEP);
                    context.startActivity(detailIntent);
                }
            });
            // Must run after all findViewById calls, because initData writes into these views.
            initData();
        }

        /**
         * Shows the zero state: generic note, zero times, placeholder quality, empty ring. The
         * second note line is not touched here.
         */
        public void initData() {
            mainSleepNoteTv.setText(context.getString(R.string.main_sleep_quality_note));
            mainSleepTimeTv.setText(TextSpannableUtils.CreateMainSleepCircleValueForm(context,0));
            mainLightSleepTimeTv.setText(TextSpannableUtils.CreateMainSleepDetailValueForm(context,0));
            mainDeepSleepTimeTv.setText(TextSpannableUtils.CreateMainSleepDetailValueForm(context,0));
            mainAwakeSleepTimeTv.setText(TextSpannableUtils.CreateMainSleepDetailValueForm(context,0));
            mainSleepQualityTv.setText(context.getString(R.string.main_uv_defaul_value));
            int[] sleepProgress = {100,0,0,0};
            circleProgressBar.setSleepProgress(sleepProgress, true);
        }
    }

}
