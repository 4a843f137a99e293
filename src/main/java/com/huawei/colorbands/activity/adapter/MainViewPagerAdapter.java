/*
 * Supplies a ViewPager with three fixed pull-to-refresh list pages (sport, sleep and UV), each
 * topped by a header view built by a MainBaseView subclass. The constructor creates the lists and
 * headers. instantiateItem adds a page and passes it to setPullToRefreshListView, which sizes the
 * header once through setHeadLayout, refreshes it from the day data stored by upgradeDayInfo and
 * attaches a list adapter. notifyDataSetChanged and getItemPosition together make the pager
 * rebuild its pages. Pull and swipe gestures are forwarded to OnPullRefreshListener along with the
 * page index.
 */
package com.huawei.colorbands.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.huawei.colorbands.R;
import com.huawei.colorbands.db.info.SleepDayInfo;
import com.huawei.colorbands.db.info.SportDayInfo;
import com.huawei.colorbands.db.info.UVDayInfo;
import com.huawei.colorbands.utils.ConvertUtils;
import com.huawei.colorbands.utils.ResourceUtil;
import com.huawei.colorbands.view.pullrefresh.PullToRefreshBase;
import com.huawei.colorbands.view.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MainViewPagerAdapter extends PagerAdapter{


    boolean DEBUG = false;

    protected static final String TAG = "MainViewPagerAdapter";



    /**
     * Pages in fixed order: index 0 is sport, 1 is sleep and 2 is UV. Pager positions index
     * straight into this list.
     */
    private List<PullToRefreshListView> listViews = new ArrayList<PullToRefreshListView>(3);

    /**
     * Count of getItemPosition calls still to be answered with POSITION_NONE; notifyDataSetChanged
     * sets it and getItemPosition counts it down.
     */
    private int mChildCount = 0;

    Intent intent = new Intent();


    Context mContext;

    OnPullRefreshListener listener;

    /**
     * Set by notifyDataSetChanged and cleared after the next page is configured, so only the first
     * page rebuilt after a data change animates its header.
     */
    boolean isAnimal = false;

    /**
     * Read when a page is instantiated; stays null until upgradeDayInfo is called, and that null
     * is passed on to refreshHeadDate.
     */
    SportDayInfo sportDayInfo = null;

    SleepDayInfo sleepDayInfo = null;
    UVDayInfo uvInfo = null;

    Handler handler;
    PullToRefreshListView mainSportListView,mainSleepListView;
    PullToRefreshListView mainUVListView;

    MainSportView mainSportView;
    MainSleepView mainSleepView;
    MainUVViewRelease uvView;


    public void setOnPullRefreshListener(OnPullRefreshListener listener) {
        this.listener = listener;
    }

    public List<PullToRefreshListView> getAllPullToRefreshListViews() {
        return listViews;
    }

    /**
     * Only stores the data; headers show it the next time their page is instantiated, for example
     * after notifyDataSetChanged forces a rebuild.
     */
    public void upgradeDayInfo(SportDayInfo sportDayInfo, SleepDayInfo sleepDayInfo, UVDayInfo uvInfo) {
        this.sleepDayInfo = sleepDayInfo;
        this.sportDayInfo = sportDayInfo;
        this.uvInfo = uvInfo;
    }


   /**
    * The index passed with a pull is the page position (0 sport, 1 sleep, 2 UV), so the caller
    * knows which page was pulled.
    */
   public interface OnPullRefreshListener {
       void onPullDownToRefresh(PullToRefreshListView currentListView, final int listviewIndex, boolean fromAuto);
       void onLeftGesture();
       void onRightGesture();
   }

    /**
     * The list order, tags and headers must line up as sport, sleep, UV, because the switch in
     * setPullToRefreshListView picks the header by position. The listener may be null; every
     * forwarding callback checks it.
     */
    public MainViewPagerAdapter(Handler handler, Context context, MainBaseView.OnMainViewClickListener onTitleClickLitener, OnPullRefreshListener listener) {
        this.mContext = context;
        this.handler = handler;
        this.listener = listener;

        mainSportListView = new PullToRefreshListView(context);
        mainSleepListView = new PullToRefreshListView(context);
        mainUVListView = new PullToRefreshListView(context);


        mainSportListView = new PullToRefreshListView(context);
        mainSportListView.setTag("SportView");
        mainSleepListView.setTag("SleepView");
        mainUVListView.setTag("UVView");

        listViews.add(mainSportListView);
        listViews.add(mainSleepListView);
        listViews.add(mainUVListView);

        mainSportView = new MainSportView(mContext, onTitleClickLitener,MainBaseView.STEP_TYPE);
        mainSleepView = new MainSleepView(mContext, onTitleClickLitener,MainBaseView.SLEEP_TYPE);
        uvView = new MainUVViewRelease(mContext, onTitleClickLitener,MainBaseView.UV_TYPE);

        // Headers are added here, before setPullToRefreshListView sets an adapter on each list.
        listViews.get(0).getRefreshableView().addHeaderView(mainSportView.getHeadView());
        listViews.get(1).getRefreshableView().addHeaderView(mainSleepView.getHeadView());
        listViews.get(2).getRefreshableView().addHeaderView(uvView.getHeadView());


        listViews.get(0).getRefreshableView().setBackgroundColor(Color.WHITE);
        listViews.get(1).getRefreshableView().setBackgroundColor(Color.WHITE);
        listViews.get(2).getRefreshableView().setBackgroundColor(Color.WHITE);
    }

    @Override
    public int getCount() {
        return listViews.size();
    }

    /**
     * Only detaches the view from the pager; the list view stays in listViews and is re-added when
     * the page is instantiated again.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(listViews.get(position));
    }

    /**
     * After notifyDataSetChanged sets the counter to 3, the next three calls return POSITION_NONE,
     * so the pager destroys and re-creates those pages. Later calls fall back to the default
     * answer.
     */
    @Override
    public int getItemPosition(Object object) {
        // 这步必须要，否则无法刷新
        if (mChildCount > 0) {
            mChildCount--;
            return PagerAdapter.POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public void notifyDataSetChanged() {
        mChildCount = getCount(); // 这步必须要，否则无法刷新
        // Makes the header refresh on the next configured page run with animation.
        isAnimal = true;
        super.notifyDataSetChanged();
    }



    @Override
    public void finishUpdate(View container) {

    }

    /**
     * The page is inserted as the pager's first child and configured on every instantiation. The
     * list view is returned even when adding or configuring throws.
     */
    @Override
    public Object instantiateItem(View container, int position) {
        try {
            ((ViewPager) container).addView(listViews.get(position), 0);
            setPullToRefreshListView(listViews.get(position), position);
        } catch (Exception e) {
        }
        return listViews.get(position);
    }



    /**
     * Reapplies the refresh settings, gesture forwarding, look, header data and a new adapter to
     * the given page every time that page is instantiated.
     */
    private void setPullToRefreshListView(final PullToRefreshListView pullToRefreshListView, final int position) {

        // Pull-down refresh is turned off only for the UV page.
        if(position==2){
            pullToRefreshListView.setPullRefreshEnabled(false);
        }else {
            pullToRefreshListView.setPullRefreshEnabled(true);
        }
        pullToRefreshListView.setPullLoadEnabled(false);
        pullToRefreshListView.setScrollLoadEnabled(false);
        pullToRefreshListView.setClickable(false);
        pullToRefreshListView.setFocusable(false);

        // Each callback reads the listener when the event fires, so a listener set later through
        // setOnPullRefreshListener still receives it; pull-up is ignored.
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView, boolean fromAuto) {
                if (listener != null)
                    listener.onPullDownToRefresh(pullToRefreshListView, position, fromAuto);
            }

            @Override
            public void onLeftGesture() {
                if (listener != null)
                    listener.onLeftGesture();
            }

            @Override
            public void onRightGesture() {
                if (listener != null)
                    listener.onRightGesture();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // position%2 gives 0 for sport (0) and UV (2%2=0) and 1 for sleep.
        MainListViewAdapter mainListViewAdapter = MainListViewAdapter.getinitMainListViewAdapter(mContext, inflater,position%2);


        pullToRefreshListView.getRefreshableView().setDivider(null);
        pullToRefreshListView.getRefreshableView().setVerticalScrollBarEnabled(false);
        // A fully transparent selector, so touched rows show no highlight.
        pullToRefreshListView.getRefreshableView().setSelector(new ColorDrawable(Color.argb(0, 255, 255, 255)));

        // Sizes the matching header (only on its first pass) and refreshes it with that page's
        // stored day data.
        switch (position) {
            case 0: {
                setHeadLayout(mainSportView,mContext);
                mainSportView.refreshHeadDate(isAnimal,sportDayInfo);
            }
            break;
            case 1: {
                setHeadLayout(mainSleepView,mContext);
                mainSleepView.refreshHeadDate(isAnimal,sleepDayInfo);

            }
            break;
            case 2: {
                setHeadLayout(uvView,mContext);
                uvView.refreshHeadDate(isAnimal,uvInfo);

            }
            break;
            default:
                break;
        }
        // Pages configured later in the same rebuild get false.
        isAnimal = false;
        pullToRefreshListView.getRefreshableView().setAdapter(mainListViewAdapter);
    }

    public void setisCurrentUVTest(boolean istest){
        if(uvView!=null){
            uvView.setCurrentTimeTest(istest);
        }
    }

    /**
     * Redraws the UV header without animation from a newly constructed UVDayInfo, not from the
     * stored uvInfo.
     */
    public void refreshUV(){
        if(uvView!=null){
            uvView.refreshHeadDate(false,new UVDayInfo());
        }
    }

    /**
     * Returns the UV view's result, or false when there is no UV view.
     */
    public boolean startUVCircleWare(){
        if(uvView!=null){
            return uvView.startUVTest();
        }
        return false;
    }

    public void stopUVCircleWare(){
        if(uvView!=null){
            uvView.stopUVTest();
        }
    }



    /**
     * The isChange flag makes this run once per header; later calls return at once. The header
     * gets the full screen width and a height of screen height minus the title bar dimension minus
     * 26dp for UV or 80dp for the others.
     */
    public void setHeadLayout(MainBaseView mainBaseView , Context actContext){
        if(!mainBaseView.isChange){
            mainBaseView.setChange(true);
        }else {
            return;
        }
        int heightPixels = getDisplayHeight(actContext);
        int widthPixels = getDisplayWidth(actContext);
        RelativeLayout headBackGroupLayout = (RelativeLayout)mainBaseView.getHeadView().findViewById(R.id.head_layout);
        ViewGroup.LayoutParams layoutParams = headBackGroupLayout.getLayoutParams();

        ResourceUtil.getStatusBarHeight(actContext);

        boolean hasPermanentMenuKey = ViewConfiguration.get(actContext).hasPermanentMenuKey();
        KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        ResourceUtil.isFlyme();
        int titleLayoutHeight = (int)actContext.getResources().getDimension(R.dimen.main_title_layout);
        if(mainBaseView instanceof MainUVViewRelease){
            layoutParams.height = heightPixels- titleLayoutHeight -ConvertUtils.dip2px(actContext,26);
        }else {
            layoutParams.height= heightPixels- titleLayoutHeight -ConvertUtils.dip2px(actContext,80);
        }
        layoutParams.width = widthPixels;
        headBackGroupLayout.requestLayout();

        if(mainBaseView.viewHolder.circleProgressLayout!=null){
            layoutParams =  mainBaseView.viewHolder.circleProgressLayout.getLayoutParams();

            // The circle area is a square sized from the screen width: 3/5 without a permanent
            // menu key, 2/3 with one. For example, a width of 1080 gives 648 or 720 pixels.
            if(!hasPermanentMenuKey){
                layoutParams.height = widthPixels*3/5;
                layoutParams.width = layoutParams.height;
            }else {
                layoutParams.height = widthPixels*2/3;
                layoutParams.width = layoutParams.height;
            }

            mainBaseView.viewHolder.circleProgressLayout.requestLayout();
        }


        if(mainBaseView.viewHolder.mainBgLayout!=null){
            RelativeLayout.LayoutParams mainBgLayoutParams = (RelativeLayout.LayoutParams)mainBaseView.viewHolder.mainBgLayout.getLayoutParams();

            // The background matches that square's height plus 100dp or 110dp and spans the full
            // screen width.
            if(!hasPermanentMenuKey){
                mainBgLayoutParams.height =widthPixels*3/5+ConvertUtils.dip2px(actContext,100);
                mainBgLayoutParams.width = widthPixels;
            }else {
                mainBgLayoutParams.height = widthPixels*2/3+ConvertUtils.dip2px(actContext,110);
                mainBgLayoutParams.width = widthPixels;
            }
            mainBaseView.viewHolder.mainBgLayout.requestLayout();
        }

    }

    /**
     * Raw pixel height from the given context's display metrics.
     */
    public int getDisplayHeight(Context mContext){
        DisplayMetrics dm =mContext.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public int getDisplayWidth(Context mContext){
        DisplayMetrics dm =mContext.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }


    /**
     * Each page object is its own list view, so identity comparison is enough.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Has an effect only when the UV view exists; the listener is handed straight to it.
     */
    public void setUVRealyTimeListener(MainUVViewRelease.OnUVRealyTimeListener listener) {

        if (uvView != null) {

            uvView.setOnUVRealyTimeListener(listener);

        }
    }
}
