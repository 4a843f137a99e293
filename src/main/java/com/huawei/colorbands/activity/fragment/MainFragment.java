/*
 * Runs the app's main screen: it binds to BandService, listens through the binder for connection,
 * sync and UV events, and turns them into pager pages, a timeline list, a status bar and dialogs.
 * Band callbacks do not touch views directly; most post message codes to uiHandler, which
 * reconnects, starts a sync, or reloads the views from the database. Synced sport and sleep
 * records are mapped to SportInfo and SleepInfo rows and written through SportAllDB and
 * SleepAllDB, and each write ends in a UI reload. State is shared through the binder field,
 * SharedPreferences flags (bound band, stored MAC, charging, background), the counters
 * connectCount, scanAndNoConnectedCount and clickCount, and the static act. onActivityCreated must
 * build the views before onResume binds the service, because the binder callbacks and every
 * status-bar method use those views.
 */
package com.huawei.colorbands.activity.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.zenvaza.baseadpter.XwConnection;
import com.zenvaza.baseadpter.entity.SleepData;
import com.zenvaza.baseadpter.entity.SportData;
import com.zenvaza.baseadpter.entity.UVInfo;
import com.zenvaza.baseadpter.provider.IBandVersionCallBack;
import com.zenvaza.baseadpter.provider.IDevicePowerCallBack;
import com.zenvaza.baseadpter.provider.IOnDeviceStateListener;
import com.zenvaza.baseadpter.provider.IOnSyncDatasListener;
import com.zenvaza.baseadpter.provider.IOnUVDatasListener;
import com.zenvaza.basecomm.util.AESCBC;
import com.zenvaza.basecomm.util.ConvertUtils;
import com.huawei.colorbands.utils.CustomeToast;
import com.zenvaza.basecomm.util.RandomFunction;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.zenvaza.basecomm.util.TDSUtil;
import com.zenvaza.bluetooth.command.AW600Command;
import com.zenvaza.bluetooth.service.BandDataParse;
import com.zenvaza.bluetooth.utils.LockUtils;
import com.huawei.colorbands.R;
import com.huawei.colorbands.activity.BandUpgradePop;
import com.huawei.colorbands.activity.ScanActivity;
import com.huawei.colorbands.activity.adapter.MainTimelineAdapter;
import com.huawei.colorbands.activity.adapter.MainUVViewRelease;
import com.huawei.colorbands.activity.adapter.MainViewPagerAdapter;
import com.huawei.colorbands.db.DBListener;
import com.huawei.colorbands.db.abs.UVDB;
import com.huawei.colorbands.db.abs.UseInfoDB;
import com.huawei.colorbands.db.imp.SleepAllDB;
import com.huawei.colorbands.db.imp.SportAllDB;
import com.huawei.colorbands.db.info.AW600Info;
import com.huawei.colorbands.db.info.CheckAllInfo;
import com.huawei.colorbands.db.info.SetGoalInfo;
import com.huawei.colorbands.db.info.SleepDayInfo;
import com.huawei.colorbands.db.info.SleepInfo;
import com.huawei.colorbands.db.info.SportDayInfo;
import com.huawei.colorbands.db.info.SportInfo;
import com.huawei.colorbands.db.info.UVDayInfo;
import com.huawei.colorbands.db.info.UseInfoData;
import com.huawei.colorbands.notification.NotificationExtend;
import com.huawei.colorbands.notification.NotifyPermission;
import com.huawei.colorbands.notification.PushMessageUtils;
import com.huawei.colorbands.scan.BleDeviceScan;
import com.huawei.colorbands.scan.DeviceScan;
import com.huawei.colorbands.service.BandService;
import com.huawei.colorbands.upgrade.APPUpgradeManager;
import com.huawei.colorbands.utils.BluetoothUtils;
import com.huawei.colorbands.utils.HealthDatasManagerUtils;
import com.huawei.colorbands.view.DotView;
import com.huawei.colorbands.view.MainViewPager;
import com.huawei.colorbands.view.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class MainFragment extends Fragment implements OnClickListener {
    private static final int BLUETOOTH_ENABLE_REQUEST = 1;
    private static final String TAG = "MainFragment";
    /**
     * Static so the static methods reboot and setSportTarget can reach the activity. It is set in
     * onActivityCreated and again in each onResume, and it is the context for every preference
     * read and database call here.
     */
    static Activity act;
    ImageView appUeserImage;
    ImageView mainUpArrow;
    private View lineView;
    /**
     * Static only so that the static setSportTarget can write the goal text. initView assigns it.
     */
    private static TextView mainFragmentTarget;
    /**
     * Static and shared by every instance. setOnMainPageChangeListener sets it, and the pull
     * listener's edge gestures read it.
     */
    private static OnMainPageChangeListener onPageChangeListener;
    private ImageView arrowImageView;
    ImageView bindIconImage;
    private SlidingDrawer slidingDrawer;
    private MainViewPager mPage;
    /**
     * Copied from currentPageIndex each time the pager settles to SCROLL_STATE_IDLE.
     */
    private int oldPageIndex = 0;

    /**
     * Index of the selected page. autoRefreshing and CloseRefreshing use it to pick the matching
     * entry in listViews, so it must stay within mAdapter.getCount().
     */
    private int currentPageIndex = 0;
    private MainViewPagerAdapter mAdapter;
    /**
     * Set to true at the end of initView.
     */
    boolean isLayoutIflater = false;
    /**
     * True until the first onResume finishes. That first resume always binds the service. Later
     * resumes only re-register the listeners on an existing binder.
     */
    boolean isOnCreate = true;
    private TextView remind;
    DotView mainDotView;
    private TextView remindNote;
    // 同步数据状态条---------------------------------------------------------start
    RelativeLayout mainBgLayout;
    RelativeLayout synStatebarLayout;
    TextView synDatasNote;
    TextView synDataSuccessful;
    Button synStateBtn01;
    Button synStateBtn02;
    // 同步数据状态条---------------------------------------------------------end
    RelativeLayout timeCountLayout;
    private View slidingDragTarget;
    TextView timeCountTextView;
    TextView timelineFirstDetail;
    TextView timelineFirstStyle;
    ImageView timelineFirstImage;
    ImageView timelinefirstArrowImage;
    TextView timelineFirstCastTime;
    TextView timelineFirstSegmentTimeCenter;
    TextView timelineFirstSegmentTimeBottom;
    ListView timelineListView;
    private View line_1;
    private View line_2;
    private View touchView;
    MainTimelineAdapter timelineAdapter;
    /**
     * Static callbacks set by the static setters. They are handed to the binder on each service
     * connection and each later resume, and cleared in onDestroy.
     */
    private static IBandVersionCallBack mBandVersionCallBack;
    private static IDevicePowerCallBack mDevicePowerCallBack;
    
    Dialog dialog;
    /**
     * Dialog that suggests turning Bluetooth off after repeated failed connections. A second copy
     * is not shown while one is visible.
     */
    Dialog Notedialog;
    /**
     * Null until onServiceConnected runs, and again after onServiceDisconnected or removeBind.
     * Most paths check it for null before use.
     */
    BandService.BandServiceBinder bandServiceBinder;
    /**
     * On connect it stores the binder, notifies the static connection listener, and picks the
     * first UI: a refresh or reconnect when Bluetooth is on, the Bluetooth-off bar otherwise. It
     * then registers this fragment's listeners. Any exception in this sequence is caught and
     * dropped, so listener registration is skipped if an earlier step throws.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            bandServiceBinder = null;
        }
        
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            bandServiceBinder = (BandService.BandServiceBinder) service;
            try {
                if (null != bandServiceBinder) {
                    if (mOnConnectStateChangeListener != null) {
                        mOnConnectStateChangeListener.OnBindSuccessful(bandServiceBinder,
                            serviceConnection);
                    }
                    // The Bluetooth check comes first because showRefreshWhileServiceConnected may
                    // start a scan, which needs an enabled adapter.
                    if (BluetoothUtils.isBluetoothEnable(act)) {
                        showRefreshWhileServiceConnected();
                    }
                    else {
                        showBluetoothDisenableUI();
                    }
                    // Registering here and again in onResume means the binder points at this
                    // fragment's listeners after a bind and after returning from another screen.
                    bandServiceBinder.setOnDeviceStateListener(onDeviceStateListener);
                    bandServiceBinder.setOnSyncDataListener(onSyncDatasListener);
                    bandServiceBinder.setOnUVDataListener(onUVDatasListener);
                    bandServiceBinder.getDevicePower(mDevicePowerCallBack);
                    bandServiceBinder.setOnVersionListener(mBandVersionCallBack);
                }
            }
            catch (Exception e) {
                
            }
        }
    };
    /**
     * Message codes handled by uiHandler. BT_CONNECTED and BT_DISCONNECTED are also passed to
     * CloseRefreshing as plain "from" tags.
     */
    private final int BT_CONNECTED = 100;
    private final int BT_DISCONNECTED = 101;
    private final int BT_SYN_SUCCESSFUL = 102;
    private final int UPDATA_UI = 103;
    private final int SCAN_NEW_DEVCIE = 104;
    private final int SCAN_NO_DEVICE_BUT_CONNECT_OLD_MAC = 105;
    private final int RECONNECT_COUNT = 106;
    private final int JUMP_UPLOAD_DATAS = 107;
    /**
     * Reconnect attempts after a scan. 0 means no attempt is in progress, scanAndConnect sets it
     * to 1, and each disconnect while it is between 1 and 3 adds one and retries. Traced: 1→2,
     * 2→3, 3→4 gives three retries, and a disconnect at 4 falls through to the failure UI.
     * BT_CONNECTED resets it to 0.
     */
    int connectCount = 0;
    /**
     * Failed connect attempts that followed a scan, mirrored in SCAN_AND_NO_CONNECT_COUNT so the
     * count survives restarts. At 3 or more the Bluetooth-off suggestion dialog appears. A
     * successful connection resets it to 0.
     */
    int scanAndNoConnectedCount = 0;
    /**
     * Marks that the current connection attempt came from scanAndConnect, so a disconnect counts
     * toward scanAndNoConnectedCount. It is cleared at the end of each BT_DISCONNECTED handling.
     */
    boolean isFromScan = false;
    /**
     * Created without an explicit Looper, so it runs on the thread that built the fragment. Band
     * and database callbacks post here so that view changes happen on that thread.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Retry path from BT_DISCONNECTED: connect by the decrypted MAC string. Without a
            // binder it shows the failure bar and closes the spinner.
            if (msg.what == RECONNECT_COUNT) {
                String oldMac = (String) msg.obj;
                if (bandServiceBinder != null) {
                    bandServiceBinder.connect(oldMac);
                }
                else {
                    showConnectFailedUI(6);
                    CloseRefreshing(BT_CONNECTED);
                }
            }
            else if (msg.what == SCAN_NEW_DEVCIE) {
                BluetoothDevice device = (BluetoothDevice) msg.obj;
                if (bandServiceBinder != null && device != null) {
                    bandServiceBinder.connect(device);
                }
                else {
                    showConnectFailedUI(5);
                }
            }
            else if (msg.what == SCAN_NO_DEVICE_BUT_CONNECT_OLD_MAC) {
                String oldMac = (String) msg.obj;
                if (bandServiceBinder != null) {
                    bandServiceBinder.connect(oldMac);
                }
                else {
                    showConnectFailedUI(6);
                    CloseRefreshing(BT_CONNECTED);
                }
            }
            else if (msg.what == BT_CONNECTED) {
                scanAndNoConnectedCount = 0;
                SharedPreferencesUtils.setSharedIntData(act,
                    SharedPreferencesUtils.SCAN_AND_NO_CONNECT_COUNT,
                    scanAndNoConnectedCount);
                getBandInfo();
                showIconImage();
                clickCount = 0;
                connectCount = 0;
            }
            else if (msg.what == BT_DISCONNECTED) {
                if (BluetoothUtils.isBluetoothEnable(act)) {
                    // connectCount of 0 means the disconnect did not follow a scan, so no retry is
                    // made.
                    if (0 != connectCount && connectCount <= 3) {
                        try {
                            connectCount++;
                            String oldMac = SharedPreferencesUtils.getSharedStringData(act,
                                SharedPreferencesUtils.MAC);
                            // A MAC written as text such as "AA:BB:CC:DD:EE:FF" is exactly 17
                            // characters. A longer stored value is treated as encrypted: the key
                            // is decrypted with AESCBC from RANDOM_A, RANDOM_C and the device
                            // random, and that key then decrypts the MAC through TDSUtil.
                            if (!TextUtils.isEmpty(oldMac) && oldMac.length() > 17) {
                                String randomA = SharedPreferencesUtils.getSharedStringData(act,
                                    SharedPreferencesUtils.RANDOM_A);
                                String randomC = SharedPreferencesUtils.getSharedStringData(act,
                                    SharedPreferencesUtils.RANDOM_C);
                                byte[] byteCommonKey = ConvertUtils.hexStringToByteArray(randomA);
                                byte[] byteCommonRandomC = ConvertUtils.hexStringToByteArray(randomC);
                                byte[] random = RandomFunction.getRandomNumber(act);
                                byte[] password = AESCBC.getInstance().decrypt(byteCommonKey,
                                    random,
                                    byteCommonRandomC);
                                oldMac = TDSUtil.getInstance().decrypt(oldMac, password, "UTF-8");
                            }
                            // Returning here skips the reset of connectCount at the end of this
                            // branch, so the next disconnect continues the count. If decryption
                            // throws, it is logged and the normal failure handling below runs.
                            if (oldMac != null && !"".equals(oldMac)) {
                                uiHandler.obtainMessage(RECONNECT_COUNT, oldMac).sendToTarget();
                                return;
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // A bound band gets the retry bar, and an unbound one gets the "connect first"
                    // bar.
                    if (SharedPreferencesUtils.getSharedBooleanData(act,
                        SharedPreferencesUtils.IS_BIND_BAND)) {
                        showConnectFailedUI(1);
                        if (isFromScan) {
                            scanAndNoConnectedCount = SharedPreferencesUtils.getSharedIntData(act,
                                SharedPreferencesUtils.SCAN_AND_NO_CONNECT_COUNT);
                            scanAndNoConnectedCount++;
                            SharedPreferencesUtils.setSharedIntData(act,
                                SharedPreferencesUtils.SCAN_AND_NO_CONNECT_COUNT,
                                scanAndNoConnectedCount);
                            if (scanAndNoConnectedCount >= 3 && isAdded()) {
                                noteToDisableBluetoothDialog();
                            }
                        }
                    }
                    else {
                        showNoConnectUI("1");
                    }
                }
                else {
                    showBluetoothDisenableUI();
                }
                // Cleared whether or not a retry was made on this path, so only a new
                // scanAndConnect restarts the retry loop.
                connectCount = 0;
                bindIconImage.setImageDrawable(getResources().getDrawable(R.drawable.main_no_band_icon));
                CloseRefreshing(1);
                if (bleDeviceScan != null && bleDeviceScan.isScan()) {
                    bleDeviceScan.stopScanDevice();
                }
                
                // Closes the firmware upgrade popup when it is the top activity, because the band
                // it was upgrading is gone.
                if (isTopActivity("BandUpgradePop") && null != BandUpgradePop.getInstance()) {
                    BandUpgradePop.getInstance().finish();
                }
                
                isFromScan = false;
            }
            else if (msg.what == BT_SYN_SUCCESSFUL) {
                if (bandServiceBinder != null
                    && bandServiceBinder.getConnectionState() == XwConnection.STATE_CONNECTED) {
                    closeSynNoteBarUI(1);
                }
            }
            else if (msg.what == UPDATA_UI) {
                if (mAdapter != null && isAdded()) {
                    notifyDataSetChanged(true);
                }
            }
            else if (msg.what == JUMP_UPLOAD_DATAS) {
                uiHandler.sendEmptyMessage(UPDATA_UI);
            }
        }
    };
    
    /**
     * Translates connection states into handler messages. A connection is reported after a 2 s
     * delay, and a disconnect at once. Any other state re-arms the notification-access dialog.
     * Callbacks after detachment are ignored.
     */
    public IOnDeviceStateListener onDeviceStateListener = new IOnDeviceStateListener() {
        
        @Override
        public void onResponse(byte[] datas) {
        
        }
        
        @Override
        public void onErrorHappen(int errorType, String desc) {
        
        }
        
        @Override
        public void onDeviceConnectionStateChanged(int state) {
            if (!isAdded()) {
                return;
            }
            
            if (state == XwConnection.STATE_CONNECTED) {
                uiHandler.sendMessageDelayed(uiHandler.obtainMessage(BT_CONNECTED), 2 * 1000);
            }
            else if (state == XwConnection.STATE_DISCONNECTED) {
                uiHandler.sendEmptyMessage(BT_DISCONNECTED);
            }
            else {
                isShowNotifyDialog = true;
            }
            
            if (mOnConnectStateChangeListener != null) {
                mOnConnectStateChangeListener.OnConnectStateChangeListener(state);
            }
        }
    };

    /**
     * Countdown value from the UV view. It is reset to 0 when a test starts and updated by
     * onTestEnd.
     */
    int currentNumber = 0;
    /**
     * Parity marks a UV test in progress: odd means running. onUVDatasListener collects readings
     * only while it is odd. BT_CONNECTED and onStop reset it to 0.
     */
    int clickCount = 0;
    /**
     * Set when a test starts. The next manual end request during the countdown then shows the
     * "test ongoing" toast and clears it.
     */
    boolean isWeakNote = false;

    /**
     * Readings gathered during one UV test. It is cleared at the start of each test, and
     * getMaxLevelUV sorts it in place.
     */
    List<UVInfo> uvInfos = new ArrayList<UVInfo>();
    
    /**
     * Readings are kept only while clickCount is odd, so results that arrive after a test ends are
     * dropped. Null readings are skipped.
     */
    IOnUVDatasListener onUVDatasListener = new IOnUVDatasListener() {
        
        @Override
        public void onResult(int errorCode, UVInfo uvinfo) {
            if (!isAdded()) {
                return;
            }
            
            if (clickCount % 2 == 1) {
                if (uvinfo != null) {
                    uvInfos.add(uvinfo);
                }
            }
        }
    };
    
    /**
     * Set when a pull-to-refresh starts and cleared in the callback of the next database query.
     */
    boolean isPush = false;
    
    public void setPushFlag(boolean isPush) {
        this.isPush = isPush;
    }
    
    public boolean isPush() {
        return isPush;
    }

    /**
     * Receives pull and edge-swipe events from the pages built by MainViewPagerAdapter.
     */
    MainViewPagerAdapter.OnPullRefreshListener mOnPullRefreshListener = new MainViewPagerAdapter.OnPullRefreshListener() {
        @Override
        public void onPullDownToRefresh(PullToRefreshListView lv, int currentView,
            boolean fromAuto) {
            // Paging is locked and the bar hidden for the refresh. In state 3 a sync starts.
            // Otherwise a scan runs: without the auto spinner for a pull by hand,
            // and from state 0 for a refresh the code started. sendUpgradeUI runs in every case.
            setPushFlag(true);
            // Paging stays locked until CloseRefreshing unlocks it, so the spinner on the current
            // page cannot be left running on a page that is off screen.
            mPage.setScrollble(false);
            closeSynNoteBarUI(3);
            if (BluetoothUtils.isBluetoothEnable(act)) {
                if (bandServiceBinder != null) {
                    if (bandServiceBinder.getConnectionState() == XwConnection.STATE_CONNECTED) {
                        bandServiceBinder.startSyncData();
                    }
                    else if (!fromAuto) {
                        scanAndConnect(false);
                    }
                    else if (bandServiceBinder.getConnectionState() == XwConnection.STATE_DISCONNECTED) {
                        scanAndConnect(true);
                    }
                }
                else {
                    CloseRefreshing(3);
                    showNoConnectUI("12");
                }
            }
            else {
                CloseRefreshing(4);
                showBluetoothDisenableUI();
            }
            sendUpgradeUI();
        }
        
        // Forwards a right swipe only from the last page, and a left swipe only from page 0, so
        // the host can open a side panel.
        @Override
        public void onRightGesture() {
            if (onPageChangeListener != null && currentPageIndex == mAdapter.getCount() - 1) {
                onPageChangeListener.onRightMost();
            }
        }
        
        @Override
        public void onLeftGesture() {
            if (onPageChangeListener != null && currentPageIndex == 0) {
                onPageChangeListener.onLeftMost();
            }
        }
    };
    /**
     * Latest sleep lists received. Each save method is passed its own parameter, not these fields.
     */
    List<SleepData> mHistorySleepDatas;
    List<SleepData> mRealySleepDatas;

    IOnSyncDatasListener onSyncDatasListener = new IOnSyncDatasListener() {
        // A sync that gives up shows the timeout bar with a retry button and ends the spinner.
        @Override
        public void onTimeOut() {
            if (!isAdded()) {
                return;
            }
            
            showSynTimeOutUI();
            CloseRefreshing(3);
        }
        
        @Override
        public void onRealyResultCallBack(List<SportData> sportDatas, List<SleepData> sleepDatas) {
            if (!isAdded()) {
                return;
            }
            
            // The sport DB callback saves this call's own list, even when a newer real-time
            // result arrives before the write completes.
            mRealySleepDatas = sleepDatas;
            // Maps each SportData to a SportInfo marked not uploaded. kCal and time are truncated
            // to int, for example 12.9 kcal stored as 12. Slow walk, fast walk and climbing become
            // type 1, both runs become 2, riding becomes 3 and any other type becomes 0.
            if (sportDatas != null && sportDatas.size() > 0) {
                List<SportInfo> infos = new ArrayList<SportInfo>(sportDatas.size());
                for (SportData data : sportDatas) {
                    SportInfo info = new SportInfo();
                    info.setIsisUpload(false);
                    info.setkCalories((int) data.getKCal());
                    info.setMeters(data.getDistance());
                    info.setSteps(data.getSteps());
                    info.setTime((int) data.getTime());
                    SportData.SportDataType type = data.getType();
                    switch (type) {
                        case S_WALK_SLOW:
                        case S_WALK_FAST:
                        case S_CLIMBING_MOUNT:
                            info.setSportType(1);
                            break;
                        case S_RUN_SLOW:
                        case S_RUN_FAST:
                            info.setSportType(2);
                            break;
                        case S_RIDING:
                            info.setSportType(3);
                            break;
                        default:
                            info.setSportType(0);
                            break;
                    }
                    infos.add(info);
                }
                // The sleep save runs inside the sport write's callback, so sleep rows are written
                // after the sport rows. With no sport data, sleep is saved at once.
                SportAllDB.getInstance(act).udpteSingleSportSet(infos, new DBListener<String>() {
                    @Override
                    public void restult(String result) {
                        // 存储睡眠数据
                        saveRealySleepData(sleepDatas);
                    }
                });
            }
            else {
                saveRealySleepData(sleepDatas);
            }

            // Runs without waiting for either database write, so the icon and upgrade broadcast
            // may update before the data reload.
            sendUpgradeUI();
        }

        // History sync result. It uses the same mapping as the real-time path but writes with
        // udpteSportSet, and its sleep save sets the LockUtils history-done flag that
        // saveRealySleepData checks.
        @Override
        public void onResultCallBack(List<SportData> sportDatas, List<SleepData> sleepDatas) {
            if (!isAdded()) {
                return;
            }

            mHistorySleepDatas = sleepDatas;
            if (sportDatas != null && sportDatas.size() > 0) {
                List<SportInfo> infos = new ArrayList<SportInfo>(sportDatas.size());
                for (SportData data : sportDatas) {
                    SportInfo info = new SportInfo();
                    info.setIsisUpload(false);
                    info.setkCalories((int) data.getKCal());
                    info.setMeters(data.getDistance());
                    info.setSteps(data.getSteps());
                    info.setTime((int) data.getTime());
                    SportData.SportDataType type = data.getType();
                    switch (type) {
                        case S_WALK_SLOW:
                        case S_WALK_FAST:
                        case S_CLIMBING_MOUNT:
                            info.setSportType(1);
                            break;
                        case S_RUN_SLOW:
                        case S_RUN_FAST:
                            info.setSportType(2);
                            break;
                        case S_RIDING:
                            info.setSportType(3);
                            break;
                        default:
                            info.setSportType(0);
                            break;
                    }
                    infos.add(info);
                }
                SportAllDB.getInstance(act).udpteSportSet(infos, new DBListener<String>() {
                    @Override
                    public void restult(String result) {
                        // 存储睡眠数据
                        saveHistorySleepData(sleepDatas);
                    }
                });
            }
            else {
                saveHistorySleepData(sleepDatas);
            }

            sendUpgradeUI();
        }

    };
    /**
     * Delayed step that hides the success bar through the BT_SYN_SUCCESSFUL message.
     */
    Runnable synSuccessfulRunnable = new Runnable() {
        @Override
        public void run() {
            uiHandler.sendEmptyMessage(BT_SYN_SUCCESSFUL);
        }
    };
    /**
     * Ends a successful refresh: it shows the success bar, closes the spinner, and restarts the 2
     * s hide timer. Removing any pending hide first keeps repeated runs from hiding the bar early.
     */
    Runnable closeRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            uiHandler.removeCallbacks(synSuccessfulRunnable);
            uiHandler.postDelayed(synSuccessfulRunnable, 2 * 1000);
            showSynDatasSuccessfulUI(3);
            CloseRefreshing(2);
        }
    };

    private boolean isRemind;
    private Animation synStateBarAnim = null;
    BleDeviceScan bleDeviceScan;

    /**
     * Set in the scan callback when the stored band is seen, and checked in OnScanEnd to choose
     * between a direct MAC connect and nothing.
     */
    boolean isDeviceFound = false;
    /**
     * Daily step goal. It comes from SPORT_TARGET_STEP, or from AW600Info's goal data once sport
     * data arrives. Zero is replaced by 10000.
     */
    int goalSteps;
    private int day_steps;
    private TextView stepPercent;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }
    
    /**
     * act must be set before initView, which finds every view through the activity. initData comes
     * last because it writes into those views and into mAdapter.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        act = getActivity();
        synStateBarAnim = AnimationUtils.loadAnimation(act, R.anim.syn_state_bar_anim);
        bleDeviceScan = new BleDeviceScan(act, null);
        initView();
        initData();
    }
    
    /**
     * Fills the screen from the lists already held in HealthDatasManagerUtils, without a new
     * database query. The goal falls back to 10000 when the stored value is 0.
     */
    public void initData() {
        List<SportDayInfo> sportDayInfoList = HealthDatasManagerUtils.getInstance()
            .getSportDayInfoList();
        List<SleepDayInfo> sleepDayInfoList = HealthDatasManagerUtils.getInstance()
            .getSleepDayInfoList();
        List<CheckAllInfo> timeLineInfos = HealthDatasManagerUtils.getInstance()
            .getTimeLineInfos();
        List<UVDayInfo> uvList = HealthDatasManagerUtils.getInstance()
            .getUVDayInfoList();
        goalSteps = SharedPreferencesUtils.getSharedIntData(act,
            SharedPreferencesUtils.SPORT_TARGET_STEP);
        if (goalSteps == 0) {
            goalSteps = 10000;
        }
        
        refreashMainView(sportDayInfoList, sleepDayInfoList, timeLineInfos, uvList);
    }
    
    /**
     * Requires a non-null binder. When connected it hides the bar and starts a refresh. Otherwise
     * it clears the stored charging flag, since that state cannot be current, and scans for the
     * band.
     */
    private void showRefreshWhileServiceConnected() {
        if (bandServiceBinder.getConnectionState() == XwConnection.STATE_CONNECTED) {
            closeSynNoteBarUI(0);
            showIconImage();
            autoRefreshing();
        }
        else {
            SharedPreferencesUtils.setSharedBooleanData(act,
                SharedPreferencesUtils.IS_CHARGING,
                false);
            scanAndConnect(true);
        }
    }
    
    /**
     * Besides refreshing the band icon when connected, it sends the local broadcast action
     * "com.huawei.zenvaza.upgrade" through LocalBroadcastManager, so only receivers in this app
     * get it.
     */
    private void sendUpgradeUI() {
        if (!isAdded()) {
            return;
        }
        
        if (bandServiceBinder != null
            && bandServiceBinder.getConnectionState() == XwConnection.STATE_CONNECTED) {
            showIconImage();
        }
        
        Intent intent = new Intent();
        intent.setAction("com.huawei.zenvaza.upgrade");
        LocalBroadcastManager.getInstance(act).sendBroadcast(intent);
        
    }
    
    /**
     * The stored band version gets a "V" prefix before comparison, so a stored "1.2" becomes
     * "V1.2", which is compared against SERVICE_BAND_VERSION. Only a connected band can show the
     * new-version icon, and any other state shows the no-band icon.
     */
    private void showIconImage() {
        if (!isAdded()) {
            return;
        }
        
        String currentVersion = "V" + SharedPreferencesUtils.getSharedStringData(act,
            SharedPreferencesUtils.VERSION);
        
        String serVersion = SharedPreferencesUtils.getSharedStringData(act,
            SharedPreferencesUtils.SERVICE_BAND_VERSION);
        
        if (bandServiceBinder != null
            && bandServiceBinder.getConnectionState() == XwConnection.STATE_CONNECTED) {
            if (APPUpgradeManager.isHasNewBandVersion(act, serVersion, currentVersion)) {
                bindIconImage.setImageDrawable(getResources().getDrawable(R.drawable.main_band_icon_new));
            }
            else {
                bindIconImage.setImageDrawable(getResources().getDrawable(R.drawable.main_band_icon));
            }
        }
        else {
            bindIconImage.setImageDrawable(getResources().getDrawable(R.drawable.main_no_band_icon));
        }
    }
    
    /**
     * Queries sport, sleep, timeline and UV data asynchronously. The close-refresh step is
     * scheduled 500 ms later, before the isAdded check, so a detached fragment can still have it
     * queued. onDestroy and removeCallBack remove it. Only Bluetooth-driven reloads with a live
     * connection schedule it.
     */
    private void notifyDataSetChanged(final boolean isFromBT) {
        HealthDatasManagerUtils.getInstance()
            .queryDatasFromDB(act, new HealthDatasManagerUtils.ISleepSportDatasCallBack() {
                @Override
                public void onDatasQuerySuccesful(List<SportDayInfo> sportDatas,
                    List<SleepDayInfo> sleepDatas, List<CheckAllInfo> checkAllDatas, final List<UVDayInfo> uvDayInfos) {
                    if (isPush()) {
                        setPushFlag(false);
                    }
                    if (bandServiceBinder != null
                        && bandServiceBinder.getConnectionState() == XwConnection.STATE_CONNECTED
                        && isFromBT) {
                        uiHandler.removeCallbacks(closeRefreshRunnable);
                        uiHandler.postDelayed(closeRefreshRunnable, 500);
                    }
                    
                    if (!isAdded()) {
                        return;
                    }
                    
                    refreashMainView(sportDatas, sleepDatas, checkAllDatas, uvDayInfos);
                }
            });
    }
    
    /**
     * Treats the last element of each list as today.
     */
    private void refreashMainView(List<SportDayInfo> sportDatas, List<SleepDayInfo> sleepDatas,
        List<CheckAllInfo> checkAllDatas, List<UVDayInfo> uvDayInfos) {
        SportDayInfo sportDayInfo = null;
        if (sportDatas != null && sportDatas.size() > 0) {
            sportDayInfo = sportDatas.get(sportDatas.size() - 1);
            day_steps = sportDayInfo.getDay_steps();
            // 设置步数百分比和目标
            SetGoalInfo goalInfoData = AW600Info.getInstance().getGoalInfoData();
            if (null != goalInfoData) {
                goalSteps = goalInfoData.getGoalSteps();
            }
            if (goalSteps == 0) {
                goalSteps = 10000;
            }
            // Integer percentage with a 1% floor for any nonzero count below the goal. With a goal
            // of 10000: 50 steps gives 50*100/10000 = 0, shown as 1%. 2500 steps gives 25%. 10000
            // or more gives 100%.
            if (0 == day_steps) {
                stepPercent.setText(getString(R.string.time_line_step_precent) + "0%");
            }
            else {
                if (day_steps < goalSteps) {
                    if (day_steps * 100 / goalSteps == 0) {
                        stepPercent.setText(getString(R.string.time_line_step_precent) + "1%");
                    }
                    else {
                        stepPercent.setText(getString(R.string.time_line_step_precent)
                            + (day_steps * 100 / goalSteps) + "%");
                    }
                }
                else {
                    stepPercent.setText(getString(R.string.time_line_step_precent) + "100%");
                }
            }
        }
        else {
            stepPercent.setText(getString(R.string.time_line_step_precent) + "0%");
        }
        SleepDayInfo sleepDayInfo = null;
        if (sleepDatas != null && sleepDatas.size() > 0) {
            sleepDayInfo = sleepDatas.get(sleepDatas.size() - 1);
        }
        // The UV value passed on is the last entry or null, so the UV page can show an empty
        // state.
        if (uvDayInfos != null && uvDayInfos.size() > 0) {
            mAdapter.upgradeDayInfo(sportDayInfo, sleepDayInfo,
                uvDayInfos.get(uvDayInfos.size() - 1));
        }
        else {
            mAdapter.upgradeDayInfo(sportDayInfo, sleepDayInfo,null);
        }
        mAdapter.notifyDataSetChanged();// 更新界面
        
        // line_2 hides the connector line when the timeline is empty.
        if (checkAllDatas != null && checkAllDatas.size() > 0) {
            line_2.setVisibility(View.VISIBLE);
            timelineAdapter.refresh(checkAllDatas);
        }
        else {
            line_2.setVisibility(View.GONE);
            timelineAdapter.clear();
        }
        
        // Updates the step and battery notification only while a binder exists. Charging at power
        // 100 maps to CHARGING_FULL, any other charging level to CHARGING, and a disconnected band
        // that is not charging reports 0.
        if (bandServiceBinder != null) {
            boolean isConnect = false;
            if (bandServiceBinder
                .getConnectionState() == XwConnection.STATE_CONNECTED) {
                isConnect = true;
            }
            int power = SharedPreferencesUtils.getSharedIntData(act, SharedPreferencesUtils.POWER);
            boolean isCharging = SharedPreferencesUtils.getSharedBooleanData(act,
                SharedPreferencesUtils.IS_CHARGING);
            
            if (isCharging) {
                if (power == 100) {
                    power = PushMessageUtils.CHARGING_FULL;
                }
                else {
                    power = PushMessageUtils.CHARGING;
                }
            }
            else {
                if (!isConnect) {
                    power = 0;
                }
            }
            
            if (sportDayInfo != null) {
                PushMessageUtils.getInstance(act)
                    .setPushNotify(act, sportDayInfo.getDay_steps(), power, NotificationExtend.STEP_AND_POWER_NOTIFICATION);
            }
            else {
                PushMessageUtils.getInstance(act).setPushNotify(act, 0, power, NotificationExtend.STEP_AND_POWER_NOTIFICATION);
            }
        }
    }
    
    /**
     * The first resume, or any resume with no binder, binds the service. Later resumes re-register
     * the listeners, because another screen may have replaced them on the shared binder, and then
     * choose a UI state from the connection, IS_GO_BACKGROUND and Bluetooth.
     */
    @Override
    public void onResume() {
        super.onResume();
        act = getActivity();
        if (bandServiceBinder != null && !isOnCreate) {
            bandServiceBinder.setOnDeviceStateListener(onDeviceStateListener);
            bandServiceBinder.setOnSyncDataListener(onSyncDatasListener);
            bandServiceBinder.setOnUVDataListener(onUVDatasListener);
            bandServiceBinder.getDevicePower(mDevicePowerCallBack);
            bandServiceBinder.setOnVersionListener(mBandVersionCallBack);
            if (bandServiceBinder
                .getConnectionState() == XwConnection.STATE_CONNECTED) {
                closeSynNoteBarUI(2);
                // IS_GO_BACKGROUND requests one automatic refresh on return and is cleared right
                // away, so it fires once.
                if (SharedPreferencesUtils.getSharedBooleanData(act,
                    SharedPreferencesUtils.IS_GO_BACKGROUND)) {
                    autoRefreshing();
                    SharedPreferencesUtils.setSharedBooleanData(act,
                        SharedPreferencesUtils.IS_GO_BACKGROUND,
                        false);
                }
                else {
                    if (mAdapter != null) {
                        notifyDataSetChanged(false);
                    }
                }
            }
            else {
                // The band is not connected, so a stored charging flag is out of date.
                SharedPreferencesUtils
                    .setSharedBooleanData(act, SharedPreferencesUtils.IS_CHARGING, false);
                if (BluetoothUtils.isBluetoothEnable(act)) {
                    if (SharedPreferencesUtils.getSharedBooleanData(act,
                        SharedPreferencesUtils.IS_GO_BACKGROUND)) {
                        SharedPreferencesUtils.setSharedBooleanData(act,
                            SharedPreferencesUtils.IS_GO_BACKGROUND,
                            false);
                        // On return with the background flag set and the band not connected, it
                        // shows the bound-band icon and starts a refresh. It returns early, so the
                        // later showIconImage does not replace that icon.
                        bindIconImage.setImageDrawable(getResources().getDrawable(R.drawable.main_band_icon));
                        autoRefreshing();
                        return;
                    }
                    else if (bandServiceBinder != null &&
                                bandServiceBinder
                                    .getConnectionState() == XwConnection.STATE_CONNECTED) {
                        showIconImage();
                    }
                    else if (bandServiceBinder.getConnectionState() == XwConnection.STATE_DISCONNECTED) {
                        CloseRefreshing(8);
                        if (SharedPreferencesUtils.getSharedBooleanData(act,
                            SharedPreferencesUtils.IS_BIND_BAND)) {
                            showConnectFailedUI(2);
                        }
                        else {
                            showNoConnectUI("onResume");
                        }
                    }
                    if (mAdapter != null) {
                        notifyDataSetChanged(false);
                    }
                }
                else {
                    showBluetoothDisenableUI();
                    if (mAdapter != null) {
                        notifyDataSetChanged(false);
                    }
                }
            }
        }
        else {
            // 获取Servcie的对象连接
            Intent intent = new Intent(act, BandService.class);
            // BIND_AUTO_CREATE starts BandService if needed. The binder arrives later in
            // serviceConnection.onServiceConnected.
            act.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        // On the first resume the icon is left alone, since the binder does not exist yet.
        if (!isOnCreate) {
            showIconImage();
        }
        isOnCreate = false;
    }
    
    /**
     * Views are found through the activity, not the fragment's own view, so the IDs must be unique
     * in the activity's whole hierarchy.
     */
    private void initView() {

        remindNote = (TextView) act.findViewById(R.id.main_fragment_remind_note);
        remind = (TextView) act.findViewById(R.id.remind);
        line_1 = act.findViewById(R.id.line_1);
        line_2 = act.findViewById(R.id.line_2);
        stepPercent = (TextView) act.findViewById(R.id.mainfragment_step_percent);
        slidingDragTarget = act.findViewById(R.id.sliding_drag_target);
        touchView = act.findViewById(R.id.main_touch_view);
        mainBgLayout = (RelativeLayout) act.findViewById(R.id.main_bg_layout);
        // 同步条初始化
        synStatebarLayout = (RelativeLayout) act.findViewById(R.id.syn_state_bar);
        synDatasNote = (TextView) act.findViewById(R.id.syn_datas_note);
        synDataSuccessful = (TextView) act.findViewById(R.id.syn_datas_successful);
        synStateBtn01 = (Button) act.findViewById(R.id.syn_btn_1);
        synStateBtn02 = (Button) act.findViewById(R.id.syn_btn_2);
        synStateBtn01.setOnClickListener(this);
        synStateBtn02.setOnClickListener(this);
        // 时间轴初始化
        timeCountLayout = (RelativeLayout) act
            .findViewById(R.id.main_fragment_timne_count_layout);
        timeCountTextView = (TextView) act.findViewById(R.id.main_fragment_time_count);
        timelineFirstDetail = (TextView) act.findViewById(R.id.time_line_first_detail);
        timelineFirstStyle = (TextView) act.findViewById(R.id.time_line_first_style);
        timelineFirstImage = (ImageView) act.findViewById(R.id.sliding_drag);
        timelinefirstArrowImage = (ImageView) act.findViewById(R.id.time_line_right_arrow);
        timelineFirstCastTime = (TextView) act.findViewById(R.id.time_line_first_time);
        timelineFirstSegmentTimeCenter = (TextView) act
            .findViewById(R.id.time_line_time_first_segment_center);
        timelineFirstSegmentTimeBottom = (TextView) act
            .findViewById(R.id.time_line_time_first_segment_bottom);
        mainDotView = (DotView) act.findViewById(R.id.main_dot);
        timelineListView = (ListView) act.findViewById(R.id.sliding_content);
        timelineAdapter = new MainTimelineAdapter(act,
            (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        timelineListView.setAdapter(timelineAdapter);
        timelineListView.setDivider(null);
        timelineListView.setVerticalScrollBarEnabled(false);
        // Fully transparent selector (alpha 0), so tapping a timeline row shows no highlight.
        timelineListView.setSelector(new ColorDrawable(Color.argb(0x00, 0xff, 0xff, 0xff)));
        appUeserImage = (ImageView) act.findViewById(R.id.main_personal_btn);
        mainUpArrow = (ImageView) act.findViewById(R.id.main_up_arrow);
        lineView = act.findViewById(R.id.line);
        mainFragmentTarget = (TextView) act.findViewById(R.id.mainfragment_target);
        bindIconImage = (ImageView) act.findViewById(R.id.main_setting_btn);
        arrowImageView = (ImageView) act.findViewById(R.id.main_top_arrow);
        slidingDrawer = (SlidingDrawer) act.findViewById(R.id.slidingdrawer);
        // Rebuilds the drawer's layout params as RelativeLayout params, with a top margin equal to
        // the title bar height and right alignment, so the drawer opens below the title bar.
        ViewGroup.LayoutParams params = slidingDrawer.getLayoutParams();
        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(
            params);
        margin.topMargin = (int) getResources().getDimension(R.dimen.main_title_layout);
        ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(margin);
        ((RelativeLayout.LayoutParams) layoutParams)
            .addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        slidingDrawer.setLayoutParams(layoutParams);
        mPage = (MainViewPager) act.findViewById(R.id.main_viewpager);
        mPage.setScrollble(true);
        // The page count from this adapter sizes both the dot indicator and listViews, which is
        // indexed by currentPageIndex.
        mAdapter = new MainViewPagerAdapter(null,
            act, null, mOnPullRefreshListener);
        mPage.setAdapter(mAdapter);
        mPage.setCurrentItem(0);
        mainDotView.setDotCount(mAdapter.getCount(), 0);
        listViews = mAdapter.getAllPullToRefreshListViews();
        initListener();
        // A status bar appears here only when a binder already exists or Bluetooth is off.
        // Otherwise the service connection decides later.
        if (BluetoothUtils.isBluetoothEnable(act)) {
            if(bandServiceBinder != null) {
                if (bandServiceBinder.getConnectionState() == XwConnection.STATE_CONNECTED) {
                    closeSynNoteBarUI(4);
                }
                else {
                    showNoConnectUI("3");
                }
            }
        }
        else {
            showBluetoothDisenableUI();
        }
        isLayoutIflater = true;
        
        // Receives UV test events from the UV page: countdown ticks and end requests in onTestEnd,
        // and button taps in onClickUp.
        mAdapter.setUVRealyTimeListener(new MainUVViewRelease.OnUVRealyTimeListener() {

            @Override
            public void onTestEnd(int currentNumber, boolean autoClose) {
                MainFragment.this.currentNumber = currentNumber;
                if (currentNumber <= 0) {//倒计时结束
                    // Stops the test when the countdown ends by itself at exactly 0, or on a
                    // manual request with a negative count. A manual request at exactly 0 falls
                    // through both parts and stops nothing.
                    if (!autoClose && currentNumber != 0 || currentNumber == 0 && autoClose) {
                        AW600Command.sendStopUVTest();
                        clickCount = 0;
                        if (uvInfos != null && uvInfos.size() > 0) {
                            // Only the highest-level reading is recalibrated and stored. The
                            // reload runs in the insert callback, so the new value is in the
                            // database before the page redraws.
                            UVInfo maxUVInfo = getMaxLevelUV(uvInfos);
                            mAdapter.stopUVCircleWare();
                            if (maxUVInfo != null) {
                                if (mAdapter != null) {
                                    mAdapter.setisCurrentUVTest(true);
                                }
                                UVDB.getIntance(act).insertUVInfo(maxUVInfo,
                                    new DBListener<Long>() {
                                        @Override
                                        public void restult(Long result) {
                                            uiHandler.sendEmptyMessage(UPDATA_UI);
                                        }
                                    });
                            }
                            else {
                                if (mAdapter != null) {
                                    mAdapter.setisCurrentUVTest(false);
                                }
                                uiHandler.sendEmptyMessage(UPDATA_UI);
                            }
                        }
                        else {
                            mAdapter.stopUVCircleWare();
                            if (mAdapter != null) {
                                mAdapter.setisCurrentUVTest(false);
                            }
                            uiHandler.sendEmptyMessage(UPDATA_UI);
                        }
                    }
                }
                else if (!autoClose && (isWeakNote || currentNumber <= 6)) {//倒计时没有结束，手动提前结束
                    isWeakNote = false;
                    CustomeToast.createToastConfig().showToast(act, act.getString(R.string.main_uv_testonging));
                }
            }

            @Override
            public void onClickUp() {
                if (bandServiceBinder != null
                    && bandServiceBinder.getConnectionState() == XwConnection.STATE_CONNECTED) {
                    // 正在测试
                    clickCount++;
                    // Odd after incrementing means a start request. If the animation or the band
                    // command fails, the count drops to 0 so the next tap is another start. On
                    // success it is forced to 1.
                    if (clickCount % 2 == 1) {
                        isWeakNote = true;
                        // 开启动画和测试数据
                        if (uvInfos != null) {
                            uvInfos.clear();
                        }
                        currentNumber = 0;
                        if(mAdapter.startUVCircleWare()){
                            if (!AW600Command.sendStartUVTest(act)) {
                                clickCount = 0;
                                mAdapter.stopUVCircleWare();
                                uiHandler.sendEmptyMessage(UPDATA_UI);
                                CustomeToast.createToastConfig().showToast(act, act.getString(R.string.left_fragment_not_connected));
                            }else{
                                clickCount = 1;
                            }
                        }else{
                            clickCount = 0;
                        }
                    }
                    else {
                        // 关闭动画
                        clickCount = 1;
                        onTestEnd(currentNumber,false);
                    }
                }
                else {
                    // Without a connection, an animation left from a running test is stopped and
                    // the page reloaded.
                    if (clickCount == 1) {
                        mAdapter.stopUVCircleWare();
                    }
                    uiHandler.sendEmptyMessage(UPDATA_UI);
                    CustomeToast.createToastConfig().showToast(act, act.getString(R.string.left_fragment_not_connected));
                }
            }

            @Override
            public void onClickDown() {

            }
        });
    }
    
    /**
     * Sorts the shared list in place by ascending level and recalibrates the last element.
     * Collections.sort is stable, so among readings with equal top levels the latest received one
     * wins. An empty or null list gives null.
     */
    private UVInfo getMaxLevelUV(List<UVInfo> uvInfos) {
        if (null == uvInfos || uvInfos.size() <= 0) {
            return null;
        }
        
        Collections.sort(uvInfos, new Comparator<UVInfo>() {
            @Override
            public int compare(UVInfo lhs, UVInfo rhs) {
                if (lhs.getLevel() > rhs.getLevel()) {
                    return 1;
                }
                else if (lhs.getLevel() < rhs.getLevel()) {
                    return -1;
                }
                else {
                    return 0;
                }
            }
        });
        
        return calNewUV(uvInfos.get(uvInfos.size() - 1));
    }
    
    private UVInfo calNewUV(UVInfo info) {
        if (null == info) {
            return null;
        }

        // Each pair of bytes forms a 16-bit unsigned value, high byte first. For example high 0x01
        // and low 0x2C give 256 + 44 = 300. A zero B gives ratio 0 instead of a division by zero.
        float B = ((info.getBh() << 8) & 0xff00) + ((info.getBl()) & 0xff);
        float A = ((info.getAh() << 8) & 0xff00) + ((info.getAl()) & 0xff);
        float ratio;
        if (B == 0)
            ratio = 0;
        else
            ratio = A / B;
        
        int uvIndex = info.getLevel();
        // The sensor type sent to getUVLevelWithDPU is 100, or 101 when the UVSTATE_LEATHER
        // preference is true. The UV dialog toggles that preference.
        int sensorType = 100;
        if (SharedPreferencesUtils.getSharedBooleanData(act, SharedPreferencesUtils.UVSTATE_LEATHER)) {
            sensorType = 101;
        }

        int afterCalLevel = BandDataParse.getInstance(act).getUVLevelWithDPU(uvIndex, ratio, sensorType);
        // The result is a new UVInfo carrying only the recalibrated level and the current time in
        // whole seconds. The raw byte fields are not copied.
        UVInfo rest = new UVInfo();
        rest.setLevel(afterCalLevel);
        rest.setTime((int) (System.currentTimeMillis() / 1000));
        return rest;
    }
    List<PullToRefreshListView> listViews;
    
    /**
     * Handles the system Bluetooth-enable request started from the status bar. With a bound band,
     * it sets IS_GO_BACKGROUND so the next onResume refreshes. With no band, it opens ScanActivity
     * and unbinds. Declining shows the Bluetooth-off bar again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        switch (requestCode) {
            case BLUETOOTH_ENABLE_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    if (SharedPreferencesUtils.getSharedBooleanData(act,
                        SharedPreferencesUtils.IS_BIND_BAND)) {
                        SharedPreferencesUtils.setSharedBooleanData(act,
                            SharedPreferencesUtils.IS_GO_BACKGROUND,
                            true);
                    }
                    else {
                        // 开启蓝牙成功
                        closeSynNoteBarUI(5);
                        Intent intent = new Intent(act, ScanActivity.class);
                        intent.putExtra("from", "MainActivity");
                        startActivity(intent);
                        removeBind();
                    }
                }
                else {
                    // 开启蓝牙失败
                    showBluetoothDisenableUI();
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * The synchronized block covers only building the row list and issuing the insert. The
     * callback runs later, outside the lock.
     */
    private void saveHistorySleepData(List<SleepData> sleepDatas){
        synchronized (this) {
            if (sleepDatas != null && sleepDatas.size() > 0) {
                List<SleepInfo> infos = new ArrayList<SleepInfo>();
                
                for (int i = 0; i < sleepDatas.size(); i++) {
                    SleepInfo info = new SleepInfo();
                    // Shallow sleep maps to 2, deep to 1, add to 3 and wake-up to 4. Any other
                    // type is skipped, so the inserted list can be empty even when input was not.
                    if (sleepDatas.get(i).getSleepDataType() == SleepData.SleepDataType.S_SLEEP_SHALLOW) {// 浅睡眠
                        info.setSleepType(2);
                    }
                    else if (sleepDatas.get(i).getSleepDataType() == SleepData.SleepDataType.S_SLEEP_DEEP) {// 深睡眠
                        info.setSleepType(1);
                    }
                    else if (sleepDatas.get(i).getSleepDataType() == SleepData.SleepDataType.S_SLEEP_ADD) {// 加睡眠
                        info.setSleepType(3);
                    }
                    else if(sleepDatas.get(i).getSleepDataType() == SleepData.SleepDataType.S_SLEEP_Y_UP){//起床
                        info.setSleepType(4);
                    }
                    else {
                        continue;
                    }
                    
                    info.setTime((int) sleepDatas.get(i).getTime());
                    infos.add(info);
                }
                new SleepAllDB(act).insertSleepInfoList(infos, new DBListener<String>() {
                    @Override
                    public void restult(String result) {
                        // Marks the history save finished in LockUtils, which tells later
                        // real-time saves which message to send.
                        uiHandler.sendEmptyMessage(JUMP_UPLOAD_DATAS);
                        LockUtils.setIsSaveHistoryDone(true);
                    }
                });
            }
            else {
                uiHandler.sendEmptyMessage(JUMP_UPLOAD_DATAS);
                LockUtils.setIsSaveHistoryDone(true);
            }
        }
    }
    
    /**
     * Mirrors saveHistorySleepData but writes with insertSingleSleepInfoList. It never sets the
     * LockUtils history-done flag.
     */
    private void saveRealySleepData(List<SleepData> sleepDatas){
        synchronized (this) {
            if (sleepDatas != null && sleepDatas.size() > 0) {
                List<SleepInfo> infos = new ArrayList<SleepInfo>();
                
                for (int i = 0; i < sleepDatas.size(); i++) {
                    SleepInfo info = new SleepInfo();
                    if (sleepDatas.get(i).getSleepDataType() == SleepData.SleepDataType.S_SLEEP_SHALLOW) {// 浅睡眠
                        info.setSleepType(2);
                    }
                    else if (sleepDatas.get(i).getSleepDataType() == SleepData.SleepDataType.S_SLEEP_DEEP) {// 深睡眠
                        info.setSleepType(1);
                    }
                    else if (sleepDatas.get(i).getSleepDataType() == SleepData.SleepDataType.S_SLEEP_ADD) {// 加睡眠
                        info.setSleepType(3);
                    }
                    else if(sleepDatas.get(i).getSleepDataType() == SleepData.SleepDataType.S_SLEEP_Y_UP){//起床
                        info.setSleepType(4);
                    }
                    else {
                        continue;
                    }
                    
                    info.setTime((int) sleepDatas.get(i).getTime());
                    infos.add(info);
                }
                new SleepAllDB(act).insertSingleSleepInfoList(infos, new DBListener<String>() {
                    @Override
                    public void restult(String result) {
                        // Sends JUMP_UPLOAD_DATAS once history has been saved and UPDATA_UI before
                        // that. Since JUMP_UPLOAD_DATAS only re-posts UPDATA_UI, both lead to the
                        // same reload.
                        if (LockUtils.isSaveHistoryDone()) {
                            uiHandler.sendEmptyMessage(JUMP_UPLOAD_DATAS);
                        }
                        else {
                            uiHandler.sendEmptyMessage(UPDATA_UI);
                        }
                    }
                });
            }
            else {
                if (LockUtils.isSaveHistoryDone()) {
                    uiHandler.sendEmptyMessage(JUMP_UPLOAD_DATAS);
                }
                else {
                    uiHandler.sendEmptyMessage(UPDATA_UI);
                }
            }
        }
    }
    
    private void initListener() {
        // Opening the drawer shows the reminder text and top arrow and hides the drag target and
        // up arrow. Closing reverses this. lineView stays hidden in both states.
        slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                remind.setVisibility(View.VISIBLE);
                line_1.setVisibility(View.VISIBLE);
                slidingDragTarget.setVisibility(View.GONE);
                arrowImageView.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.GONE);
                mainUpArrow.setVisibility(View.GONE);
            }
        });
        slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                remind.setVisibility(View.GONE);
                line_1.setVisibility(View.GONE);
                slidingDragTarget.setVisibility(View.VISIBLE);
                arrowImageView.setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
                mainUpArrow.setVisibility(View.VISIBLE);
            }
        });
        slidingDrawer.setOnDrawerScrollListener(new SlidingDrawer.OnDrawerScrollListener() {
            @Override
            public void onScrollStarted() {
            
            }
            
            @Override
            public void onScrollEnded() {
            
            }
        });
        mPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPageIndex = position;
                mainDotView.setDotCount(mAdapter.getCount(), currentPageIndex);
                // Page index 2 is the UV page. Entering it refreshes UV data, hides the timeline
                // drawer, and shows the UV guide dialog when connected and IS_NEED_REMIND is
                // false. Leaving it clears the current-test flag and shows the drawer again.
                if (currentPageIndex == 2) {
                    if (mAdapter != null) {
                        mAdapter.refreshUV();
                    }
                    boolean isNeedRemind = SharedPreferencesUtils
                        .getSharedBooleanData(act, SharedPreferencesUtils.IS_NEED_REMIND);
                    if (!isNeedRemind) {
                        if (bandServiceBinder != null
                            && bandServiceBinder.getConnectionState() == XwConnection.STATE_CONNECTED) {
                            showUVDialog();
                        }
                    }
                    slidingDrawer.setVisibility(View.GONE);
                }else{
                    slidingDrawer.setVisibility(View.VISIBLE);
                    if (mAdapter != null) {
                        mAdapter.setisCurrentUVTest(false);
                    }
                }
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    oldPageIndex = currentPageIndex;
                }
            }
        });
    }
    
    /**
     * Sizes the dialog to the screen minus ConvertUtils.dip2px(act, 60) in width and dip2px(act,
     * 100) in height. The custom content is set after show(), because AlertDialog installs its own
     * layout when it is first shown, which would replace content set earlier.
     */
    private void showUVDialog() {
        LinearLayout view = (LinearLayout) LayoutInflater.from(act).inflate(R.layout.act_uv_test, null);
        final Dialog dialog = new AlertDialog.Builder(act).create();
        dialog.show();
        Display display = dialog.getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        Point point = new Point();
        display.getSize(point);
        params.width = point.x - ConvertUtils.dip2px(act, 60);
        params.height = point.y - ConvertUtils.dip2px(act, 100);
        params.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(params);
        // 动画的设置
        dialog.getWindow().setContentView(view);
        final ImageView iv = (ImageView) view.findViewById(R.id.uv_test);
        iv.setBackgroundResource(R.drawable.uv_test);
        AnimationDrawable anim = (AnimationDrawable) iv.getBackground();
        anim.start();
        // 选择框的初始化
        final CheckBox box = (CheckBox) view.findViewById(R.id.uv_test_remind_cb);
        final ImageView leather_iv = (ImageView) view.findViewById(R.id.uv_test_leather_iv);
        final ImageView plastic_iv = (ImageView) view.findViewById(R.id.uv_test_plastic_iv);
        // 传感器设置
        boolean isCheck = SharedPreferencesUtils.getSharedBooleanData(act,
            SharedPreferencesUtils.UVSTATE_LEATHER);
        if (isCheck) {// 选中皮肤
            leather_iv.setImageResource(R.drawable.point_sel);
            plastic_iv.setImageResource(R.drawable.point);
        }
        else {
            plastic_iv.setImageResource(R.drawable.point_sel);
            leather_iv.setImageResource(R.drawable.point);
        }
        // Checking the box stores IS_NEED_REMIND as true, and the page listener then stops opening
        // this dialog.
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isRemind = isChecked;
                SharedPreferencesUtils.setSharedBooleanData(act,
                    SharedPreferencesUtils.IS_NEED_REMIND,
                    isRemind);
            }
        });
        // 两个传感器可以点击
        view.findViewById(R.id.uv_test_leather_state).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferencesUtils.setSharedBooleanData(act,
                    SharedPreferencesUtils.UVSTATE_LEATHER,
                    true);
                leather_iv.setImageResource(R.drawable.point_sel);
                plastic_iv.setImageResource(R.drawable.point);
            }
        });
        view.findViewById(R.id.uv_test_plastic_state).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferencesUtils.setSharedBooleanData(act,
                    SharedPreferencesUtils.UVSTATE_LEATHER,
                    false);
                plastic_iv.setImageResource(R.drawable.point_sel);
                leather_iv.setImageResource(R.drawable.point);
            }
        });
        
        view.findViewById(R.id.uv_test_bt).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                
                LeftFragment.updateUvState();
            }
        });
    }
    
    public void setOnMainPageChangeListener(OnMainPageChangeListener listener) {
        onPageChangeListener = listener;
    }
    
    /**
     * @param from
     *            隐藏同步UI
     */
    private void closeSynNoteBarUI(int from) {
        if (synStatebarLayout != null && isAdded()) {
            synStatebarLayout.clearAnimation();
            synStatebarLayout.setVisibility(View.GONE);
            synStateBtn02.setTextColor(Color.rgb(255, 2, 2));
            synStateBtn02.setText(R.string.syn_btn_ignore);
        }
        
    }
    
    /**
     * @param from
     *            同步数据成功UI
     */
    private void showSynDatasSuccessfulUI(int from) {
        if (synStatebarLayout != null && isAdded()) {
            synStatebarLayout.clearAnimation();
            synStatebarLayout.startAnimation(synStateBarAnim);
            synStatebarLayout.setVisibility(View.VISIBLE);
            synDatasNote.setVisibility(View.GONE);
            synDataSuccessful.setVisibility(View.VISIBLE);
            synDataSuccessful.setText(R.string.syn_state_successful);
            synStateBtn01.setVisibility(View.GONE);
            synStateBtn02.setVisibility(View.GONE);
            mainBgLayout.setBackground(getResources().getDrawable(R.drawable.main_new_bg));
        }
        
    }
    
    /**
     * @param from
     *            连接失败UI
     */
    private void showConnectFailedUI(int from) {
        if (synStatebarLayout != null && isAdded()) {
            synStatebarLayout.clearAnimation();
            synStatebarLayout.startAnimation(synStateBarAnim);
            synStatebarLayout.setVisibility(View.VISIBLE);
            synDatasNote.setVisibility(View.VISIBLE);
            synDatasNote.setText(R.string.syn_state_connect_failed);
            synDataSuccessful.setVisibility(View.GONE);
            synStateBtn01.setVisibility(View.INVISIBLE);
            synStateBtn02.setVisibility(View.VISIBLE);
            synStateBtn02.setTextColor(Color.rgb(255, 255, 255));
            synStateBtn02.setText(R.string.syn_btn_retry);
            bindIconImage.setImageDrawable(getResources().getDrawable(R.drawable.main_no_band_icon));
            mainBgLayout.setBackground(getResources().getDrawable(R.drawable.main_no_connect_bg));
        }
    }
    
    /**
     * @param from
     *            没连接UI
     */
    public void showNoConnectUI(String from) {
        CloseRefreshing(4);
        if (synStatebarLayout != null && isAdded()) {
            synStatebarLayout.clearAnimation();
            synStatebarLayout.startAnimation(synStateBarAnim);
            synStatebarLayout.setVisibility(View.VISIBLE);
            synDatasNote.setVisibility(View.VISIBLE);
            synDatasNote.setText(R.string.syn_state_please_connect_band_first);
            synDataSuccessful.setVisibility(View.GONE);
            synStateBtn01.setText(R.string.syn_btn_connect);
            synStateBtn01.setVisibility(View.VISIBLE);
            synStateBtn02.setVisibility(View.VISIBLE);
            synStateBtn02.setTextColor(Color.rgb(255, 2, 2));
            synStateBtn02.setText(R.string.syn_btn_ignore);
            bindIconImage.setImageDrawable(getResources().getDrawable(R.drawable.main_no_band_icon));
            mainBgLayout.setBackground(getResources().getDrawable(R.drawable.main_no_connect_bg));
        }
        
    }
    
    /**
     * 蓝牙未打开
     */
    private void showBluetoothDisenableUI() {
        if (synStatebarLayout != null && isAdded()) {
            synStatebarLayout.clearAnimation();
            synStatebarLayout.startAnimation(synStateBarAnim);
            synStatebarLayout.setVisibility(View.VISIBLE);
            synDatasNote.setVisibility(View.VISIBLE);
            synDatasNote.setText(R.string.syn_state_bt_disenable);
            synDataSuccessful.setVisibility(View.GONE);
            synStateBtn01.setVisibility(View.VISIBLE);
            synStateBtn02.setVisibility(View.VISIBLE);
            synStateBtn01.setText(R.string.syn_btn_setting);
            synStateBtn02.setTextColor(Color.rgb(255, 2, 2));
            synStateBtn02.setText(R.string.syn_btn_ignore);
            bindIconImage.setImageDrawable(getResources().getDrawable(R.drawable.main_no_band_icon));
            mainBgLayout.setBackground(getResources().getDrawable(R.drawable.main_no_connect_bg));
            
        }
        if (isAdded()) {
            checkBandVersion();
        }
        
    }
    
    /**
     * 同步数据总超时
     */
    private void showSynTimeOutUI() {
        if (synStatebarLayout != null && isAdded()) {
            synStatebarLayout.clearAnimation();
            synStatebarLayout.startAnimation(synStateBarAnim);
            synStatebarLayout.setVisibility(View.VISIBLE);
            synDatasNote.setVisibility(View.VISIBLE);
            synDatasNote.setText(R.string.syn_state_timeout);
            synDataSuccessful.setVisibility(View.GONE);
            synStateBtn01.setVisibility(View.INVISIBLE);
            synStateBtn02.setVisibility(View.VISIBLE);
            synStateBtn02.setTextColor(Color.rgb(255, 255, 255));
            synStateBtn02.setText(R.string.syn_btn_retry);
        }
    }
    
    /**
     * Both buttons act on their current label, not on a stored state. Any new status bar must set
     * labels that match these getString comparisons.
     */
    @Override
    public void onClick(View view) {
        
        switch (view.getId()) {
            case R.id.syn_btn_1:
                String str = synStateBtn01.getText().toString();
                if (str.equals(getString(R.string.syn_btn_setting))) {
                    // 蓝牙设置
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(intent, BLUETOOTH_ENABLE_REQUEST);
                }
                else if (str.equals(getString(R.string.syn_btn_connect))) {
                    // A false result means no bound band or stored MAC, or an exception while
                    // reading it, so the user is sent to ScanActivity and the service is unbound.
                    if (!scanAndConnect(true)) {
                        Intent intent = new Intent(act, ScanActivity.class);
                        intent.putExtra("from", "MainActivity");
                        startActivity(intent);
                        removeBind();
                    }
                }
                break;
            case R.id.syn_btn_2:
                str = synStateBtn02.getText().toString();
                if (str.equals(getString(R.string.syn_btn_ignore))) {
                    closeSynNoteBarUI(6);
                }
                else if (str.equals(getString(R.string.syn_btn_retry))) {
                    // Retry runs a refresh in any state except disconnected, where it scans first.
                    // With no binder it shows the "connect first" bar.
                    if (bandServiceBinder != null) {
                        if (bandServiceBinder.getConnectionState() == XwConnection.STATE_CONNECTED) {
                            autoRefreshing();
                        }
                        else if (bandServiceBinder.getConnectionState() == XwConnection.STATE_DISCONNECTED) {
                            scanAndConnect(true);
                        }
                        else {
                            autoRefreshing();
                        }
                    }
                    else {
                        showNoConnectUI("5");
                    }
                    
                }
                break;
            case R.id.main_touch_view:
                break;
            default:
                break;
        }
    }
    
    /**
     * Returns true whenever a band is bound and a MAC is stored, even if no scan starts: a missing
     * binder shows the no-connect bar, and a non-disconnected state only calls disconnect. Returns
     * false for no band or MAC, and after any exception.
     */
    private boolean scanAndConnect(final boolean fromAuto) {
        try {
            String oldMac = SharedPreferencesUtils.getSharedStringData(act,
                SharedPreferencesUtils.MAC);
            if (!TextUtils.isEmpty(oldMac) && oldMac.length() > 17) {
                String randomA = SharedPreferencesUtils.getSharedStringData(act,
                    SharedPreferencesUtils.RANDOM_A);
                String randomC = SharedPreferencesUtils.getSharedStringData(act,
                    SharedPreferencesUtils.RANDOM_C);
                byte[] byteCommonKey = ConvertUtils.hexStringToByteArray(randomA);
                byte[] byteCommonRandomC = ConvertUtils.hexStringToByteArray(randomC);
                byte[] random = RandomFunction.getRandomNumber(act);
                byte[] password = AESCBC.getInstance().decrypt(byteCommonKey, random,
                    byteCommonRandomC);
                oldMac = TDSUtil.getInstance().decrypt(oldMac, password, "UTF-8");
            }
            if (SharedPreferencesUtils.getSharedBooleanData(act, SharedPreferencesUtils.IS_BIND_BAND)
                && null != oldMac && !oldMac.equals("")) {
                if (bandServiceBinder != null) {
                    isDeviceFound = false;
                    // A scan runs only from the disconnected state with a usable adapter. It arms
                    // the reconnect loop (connectCount 1) and marks the attempt as scan-based for
                    // the failure counter.
                    if (bandServiceBinder.getConnectionState() == XwConnection.STATE_DISCONNECTED
                        && bleDeviceScan != null && bleDeviceScan.isBluetoothValid()) {
                        connectCount = 1;
                        
                        isFromScan = true;
                        final String finalMac = oldMac;
                        bleDeviceScan.scanDevice(new DeviceScan.IScanListener() {
                            @Override
                            public void OnScanning() {
                                if (fromAuto) {
                                    autoRefreshing();
                                }
                            }
                            
                            @Override
                            public void OnScanNoDevice() {
                                showConnectFailedUI(4);
                                CloseRefreshing(BT_DISCONNECTED);
                                scanAndNoConnectedCount = SharedPreferencesUtils.getSharedIntData(act,
                                    SharedPreferencesUtils.SCAN_AND_NO_CONNECT_COUNT);
                                scanAndNoConnectedCount++;
                                SharedPreferencesUtils.setSharedIntData(act,
                                    SharedPreferencesUtils.SCAN_AND_NO_CONNECT_COUNT,
                                    scanAndNoConnectedCount);
                                if (scanAndNoConnectedCount >= 3 && isAdded()) {
                                    noteToDisableBluetoothDialog();
                                }
                            }
                            
                            @Override
                            public void OnScanNewDevice(BluetoothDevice device, String name, int rssi,
                                byte[] scan_record) {
                                // Addresses are compared with case-sensitive equals, so the stored
                                // MAC must match the text form getAddress returns. The scan is
                                // stopped before connecting.
                                if (device != null && finalMac.equals(device.getAddress())) {
                                    isDeviceFound = true;
                                    bleDeviceScan.stopScanDevice();
                                    uiHandler.obtainMessage(SCAN_NEW_DEVCIE, device).sendToTarget();
                                }
                            }
                            
                            @Override
                            public void OnScanEnd() {
                                // If the scan ends without a match, a direct connect to the stored
                                // address is still tried. finalMac is non-null on this path, so
                                // the else branch does not run here.
                                if (!isDeviceFound) {
                                    if (finalMac != null) {
                                        uiHandler.obtainMessage(SCAN_NO_DEVICE_BUT_CONNECT_OLD_MAC,
                                            finalMac).sendToTarget();
                                    }
                                    else {
                                        showConnectFailedUI(6);
                                        CloseRefreshing(BT_CONNECTED);
                                    }
                                }
                            }
                            
                            @Override
                            public void OnStopScanByHuman() {
                            
                            }
                        }, 8000);
                        
                    }
                    else {
                        bandServiceBinder.disconnect();
                    }
                }
                else {
                    showNoConnectUI("5");
                }
                return true;
            }
            
            // Reached with no bound band or no usable MAC. It reloads the stored data so the
            // screen stays current without a band.
            showNoConnectUI("7");
            if (mAdapter != null) {
                notifyDataSetChanged(false);
            }
            return false;
            
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        return false;
        
    }
    
    /**
     * Pulls the current page's list down by 60 dp and starts its refresh animation, then locks
     * paging until CloseRefreshing.
     */
    private void autoRefreshing() {
        if (listViews != null) {
            listViews.get(currentPageIndex).smoothScrollTo(-ConvertUtils.dip2px(act, 60));
            listViews.get(currentPageIndex).startRefreshing(true);
            mPage.setScrollble(false);
        }
    }
    
    /**
     * Any end of a refresh, successful or not, also runs the firmware version check and the
     * time-zone check, so both dialogs can appear here.
     */
    public void CloseRefreshing(int from) {
        if (listViews != null) {
            listViews.get(currentPageIndex).onPullDownRefreshComplete();
            mPage.setScrollble(true);
        }
        checkBandVersion();
        showRebootDialog();
    }

    /**
     * Preference keys: CANCEL_COUNT is reset when the user accepts a reboot, and TIME_ZONE holds
     * the last seen raw offset.
     */
    final String CANCEL_COUNT = "cancelCount";
    final String TIME_ZONE = "timeZoom";

    /**
     * Compares the current raw UTC offset in milliseconds with the stored one while MainActivity
     * is on top. Example: stored "0", now "3600000", so the new value is stored and the reboot
     * dialog appears. getRawOffset leaves out daylight saving, so a seasonal clock change does not
     * trigger it. A null stored value is simply recorded.
     */
    private void showRebootDialog() {
        if (isTopActivity("MainActivity")) {
            String oldTimeZoom = SharedPreferencesUtils.getSharedStringData(act, TIME_ZONE);
            String timeZone = "" + TimeZone.getDefault().getRawOffset();

            if (oldTimeZoom != null && !"".equals(timeZone) && !timeZone.equals(oldTimeZoom)) {
                SharedPreferencesUtils.setSharedStringData(act, TIME_ZONE, timeZone);
                // Skips opening a second dialog while one is showing. The new offset is already
                // saved, so the same change will not prompt again.
                if (rebootDialog == null || (rebootDialog != null && !rebootDialog.isShowing())) {
                    timeZoneChangeDialog();
                }
            }else{
                SharedPreferencesUtils.setSharedStringData(act, TIME_ZONE, timeZone);
            }
        }

    }

    private void dismissRebootDialog() {
        if (rebootDialog != null && rebootDialog.isShowing()) {
            rebootDialog.dismiss();
        }
    }

    Dialog rebootDialog;
    /**
     * Accepting resets CANCEL_COUNT and IS_UPGRADE_DB, stores the offset, and restarts the app.
     * Cancelling only dismisses.
     */
    private void timeZoneChangeDialog() {
        LinearLayout view = (LinearLayout) LayoutInflater.from(act).inflate(R.layout.fragment_main_reboot_dialog, null);
        rebootDialog = new AlertDialog.Builder(act).create();
        rebootDialog.show();
        rebootDialog.getWindow().setContentView(view);

        TextView tv1 = (TextView) view.findViewById(R.id.reboot_dialog_title);
        tv1.setText(act.getString(R.string.reboot_title));
        TextView tv2 = (TextView) view.findViewById(R.id.reboot_dialog_context);
        tv2.setText(act.getString(R.string.reboot_content));
        Button de_ok = (Button) view.findViewById(R.id.reboot_dialog_ok);
        de_ok.setText(act.getString(R.string.reboot_btn));
        de_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferencesUtils.setSharedIntData(act, CANCEL_COUNT, 0);
                SharedPreferencesUtils.setSharedBooleanData(act, SharedPreferencesUtils.IS_UPGRADE_DB, false);
                String timeZone = "" + TimeZone.getDefault().getRawOffset();
                SharedPreferencesUtils.setSharedStringData(act, TIME_ZONE, timeZone);
                reboot();
            }
        });

        Button de_cancel = (Button) view.findViewById(R.id.reboot_dialog_cancel);
        de_cancel.setText(act.getString(R.string.btn_cancel_text));
        de_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rebootDialog.dismiss();
            }
        });
    }

    /**
     * Stops BandService, logging any exception, then relaunches the app's launcher activity in a
     * new cleared task and ends the process with System.exit(0). If the package has no launch
     * intent, neither step runs.
     */
    public static void reboot() {
        try {
            act.stopService(new Intent(act, BandService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }

        PackageManager packageManager = act.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(act.getPackageName());
        if (null != intent) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            act.startActivity(intent);
            System.exit(0);
        }
    }
    
    /**
     * Cancels both pending refresh-end steps so the success bar and its hide are not shown later.
     */
    public void removeCallBack(int from) {
        if (uiHandler != null && closeRefreshRunnable != null && synSuccessfulRunnable != null) {
            uiHandler.removeCallbacks(closeRefreshRunnable);
            uiHandler.removeCallbacks(synSuccessfulRunnable);
        }
    }
    

    /**
     * Static, shared with the activity that registers it. It receives every connection state and
     * the binder once bound.
     */
    private static IOnConnectStateChangeListener mOnConnectStateChangeListener;
    
    public static void setOnConnectStateChangeListener(
        IOnConnectStateChangeListener onConnectStateChangeListener) {
        mOnConnectStateChangeListener = onConnectStateChangeListener;
    }

    public static void setOnBandVersionCallBack(IBandVersionCallBack  callBack) {
        mBandVersionCallBack = callBack;
    }

    public static void setOnDecivePowerCallBack(IDevicePowerCallBack callBack) {
        mDevicePowerCallBack = callBack;
    }
    /**
     * Leaving the screen ends the UV test UI: clickCount 0 makes later readings be ignored, and
     * the animation is stopped and the page reloaded. The status bar is hidden.
     */
    @Override
    public void onStop() {
        super.onStop();
        clickCount = 0;
        if (mAdapter != null) {
            mAdapter.setisCurrentUVTest(false);
            mAdapter.stopUVCircleWare();
            uiHandler.sendEmptyMessage(UPDATA_UI);
        }
        closeSynNoteBarUI(5);
    }

    /**
     * Removes pending handler work and detaches every listener from the binder so service
     * callbacks do not reach this fragment. The service binding itself is not released here.
     */
    @Override
    public void onDestroy() {
    	dismissRebootDialog();
        if (uiHandler != null && synSuccessfulRunnable != null) {
            uiHandler.removeCallbacks(synSuccessfulRunnable);
        }
        if (uiHandler != null && closeRefreshRunnable != null) {
            uiHandler.removeCallbacks(closeRefreshRunnable);
        }

        if (bandServiceBinder != null) {
            bandServiceBinder.setOnDeviceStateListener(null);
        }
        if (bandServiceBinder != null) {
            bandServiceBinder.setOnSyncDataListener(null);
        }
        if (bandServiceBinder != null) {
            bandServiceBinder.setOnUVDataListener(null);
        }
        if (bandServiceBinder != null) {
            bandServiceBinder.getDevicePower(null);
            bandServiceBinder.setOnVersionListener(null);
        }
        super.onDestroy();
    }
    
    /**
     * Sets BandService.isDisconnect before unbinding, then drops the binder. An exception from
     * unbindService, such as when the service is not bound, is ignored.
     */
    public void removeBind() {
        if (!isAdded() || act == null) {
            return;
        }
        
        if (serviceConnection != null) {
            try {
                BandService.isDisconnect = true;
                act.unbindService(serviceConnection);
                bandServiceBinder = null;
            }
            catch (Exception e) {
            
            }
            
        }
    }
    
    /**
     * A goal of 0 is shown as 10000. Locale.US keeps the number in Western digits whatever the
     * device language. Any exception, such as being called before the view exists, is swallowed.
     */
    public static void setSportTarget(int goalSteps) {
        try {
            if (0 == goalSteps) {
                goalSteps = 10000;
            }
            
            mainFragmentTarget.setText(String.format(Locale.US,
                act.getString(R.string.main_fragment_target),
                goalSteps));
        }
        catch (Exception e) {
        }
    }
    
    /**
     * 连接接口
     */
    public interface IOnConnectStateChangeListener {
        /**
         * Called with each raw connection state from onDeviceConnectionStateChanged.
         */
        void OnConnectStateChangeListener(int state);
        
        /**
         * Called once the service binds, with the binder and this fragment's ServiceConnection.
         */
        void OnBindSuccessful(BandService.BandServiceBinder binder, ServiceConnection serviceConnection);
    }
    
    /**
     * Viewpager的滑动接口
     */
    public interface OnMainPageChangeListener {
        void onLeftMost();
        
        void onRightMost();
    }
    
    /**
     * Queries the newest user profile. dbListener then sends it to the band and starts the sync.
     */
    private void getBandInfo() {
        UseInfoDB.getInstance(act).quertNew(dbListener);
    }
    /**
     * Without a saved profile it uses age 27, height 170 cm and weight 60 kg. Gender 1 is sent as
     * byte 0 and anything else as 1. Weight is capped at 255 before the byte cast: 300 is sent as
     * 255, while an uncapped 256 would wrap to 0.
     */
    DBListener<UseInfoData> dbListener = new DBListener<UseInfoData>() {
        
        @Override
        public void restult(UseInfoData infoData) {
            if (null == infoData) {
                // 默认资料：27岁，170cm，60kg
                infoData = new UseInfoData();
                infoData.setAge((byte) 27);
                infoData.setHeight((byte) 170);
                infoData.setWeight(60);
            }
            byte sex = infoData.getGender() == 1 ? (byte) 0 : (byte) 1;
            int weight = infoData.getWeight();
            if (weight > 255) {
                weight = 255;
            }
            
            AW600Command.sendPernalInfoMessage(infoData.getHeight(), (byte) weight, infoData.getAge(), sex);
            
            // 如果设备在连接状态，开启同步
            if (bandServiceBinder != null) {
                bandServiceBinder.startSyncData();
            }
        }
    };

    /**
     * Limits the notification-access dialog to once per connection cycle. showNotifyDialog clears
     * it, and a connection state other than connected or disconnected sets it again.
     */
    private boolean isShowNotifyDialog = true;

    /**
     * With a connected band and MainActivity on top, a newer firmware version opens
     * BandUpgradePop, but only if OTA failures are under the limit, the battery is above 20 and
     * IS_START_NOTIFY is false. With no newer version, a disabled notification access can open the
     * notify dialog instead. The band icon is refreshed at the end.
     */
    private void checkBandVersion() {
        String currentVersion = "V" + SharedPreferencesUtils.getSharedStringData(act,
                SharedPreferencesUtils.VERSION);

        String serVersion = SharedPreferencesUtils.getSharedStringData(act,
                SharedPreferencesUtils.SERVICE_BAND_VERSION);
        boolean isTopActivity = isTopActivity("MainActivity");
        if (bandServiceBinder != null && bandServiceBinder.getConnectionState() == XwConnection.STATE_CONNECTED
                && APPUpgradeManager.isHasNewBandVersion(act, serVersion, currentVersion) && isTopActivity) {
            int power = SharedPreferencesUtils.getSharedIntData(act,
                    SharedPreferencesUtils.POWER);
            if (!SharedPreferencesUtils.isOTAFailedCountOutOfLimit(act) && power > 20 && !SharedPreferencesUtils.getSharedBooleanData(act, SharedPreferencesUtils.IS_START_NOTIFY)) {
                startActivity(new Intent(act, BandUpgradePop.class));
            }
        } else if (bandServiceBinder != null && bandServiceBinder.getConnectionState() == XwConnection.STATE_CONNECTED
                && isTopActivity && !NotifyPermission.isEnabled(act) && isShowNotifyDialog) {
            showNotifyDialog();
        }
        showIconImage();
    }

    /**
     * Returns at once if the dialog is already showing. Touches outside do not close it, and "ok"
     * opens the accessibility settings before dismissing.
     */
    private void showNotifyDialog() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        isShowNotifyDialog = false;
        LinearLayout layout = (LinearLayout) LayoutInflater.from(
                act).inflate(R.layout.dialog_notify, null);
        dialog = new AlertDialog.Builder(act).create();
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setContentView(layout);
        dialog.setCanceledOnTouchOutside(false);
        layout.findViewById(R.id.notify_cancel_bt).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        layout.findViewById(R.id.notify_ok_bt).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NotifyPermission.launchAccessibilitySettings(act, true);
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Matches by substring of the top task's class name, so "MainActivity" also matches any longer
     * name containing it. getRunningTasks is deprecated and, on newer Android, reports only this
     * app's tasks. Any exception gives false.
     */
    @SuppressWarnings("deprecation")
    private boolean isTopActivity(String activityName) {
        try {
            if (act == null || activityName == null) return false;
            return ((ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity.getClassName().contains(activityName);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * True when no binder exists or the band is disconnected.
     */
    public boolean onBackPressed() {
        return null == bandServiceBinder || bandServiceBinder.getConnectionState() == XwConnection.STATE_DISCONNECTED;
    }

    /**
     * Offers to turn Bluetooth off through BluetoothAdapter.disable. The cancel button is hidden
     * and outside touches do not close the dialog, so "ok" is the only button. Errors from disable
     * are ignored.
     */
    private void noteToDisableBluetoothDialog() {
        if(Notedialog != null && Notedialog.isShowing()){
            return;
        }
        LayoutInflater layoutInflater = LayoutInflater.from(
                act);
        LinearLayout view = (LinearLayout) layoutInflater.inflate(R.layout.fragment_left_dialog, null);
        Notedialog = new AlertDialog.Builder(act).create();
        Notedialog.show();
        Notedialog.getWindow().setContentView(view);
        Notedialog.setCanceledOnTouchOutside(false);
        TextView tv1 = (TextView) view.findViewById(R.id.dialog_title);
        tv1.setText(getString(R.string.act_map_track_real_dialog_title));
        TextView tv2 = (TextView) view.findViewById(R.id.dialog_context);
        tv2.setText(getString(R.string.bluetooth_many_times_connect_failed));
        Button de_ok = (Button) view.findViewById(R.id.dialog_ok);
        de_ok.setText(getString(R.string.bluetooth_close_btn));
        de_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    if (null != adapter) {
                        adapter.disable();
                    }
                } catch (Exception e) {
                }
                Notedialog.dismiss();
            }
        });
        Button de_cancle = (Button) view.findViewById(R.id.dialog_cancel);
        de_cancle.setVisibility(View.GONE);
        de_cancle.setText(getString(R.string.wechat_goback));
        de_cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Notedialog.dismiss();
            }
        });
    }

    public boolean isConnected() {
        return true;
    }
}
