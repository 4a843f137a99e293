/*
 * Dispatches each frame from the band by its first byte to the parser and the matching callback.
 * Sync state is shared across calls: the two history lists collect records, LockUtils' sync flag
 * marks a sync as running, and mSyncTimeout on the main-looper handler ends a sync that goes
 * quiet. The expected order is startSyncData, then history frames that each restart the timer,
 * then HISTORY_END, which hands copies of both lists to the listener and reopens the lock. Every
 * callback is a single slot that the next setter replaces, and the last band version is kept for
 * listeners set later.
 */
package com.zenvaza.bluetooth.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zenvaza.baseadpter.entity.SleepData;
import com.zenvaza.baseadpter.entity.SportData;
import com.zenvaza.baseadpter.entity.UVInfo;
import com.zenvaza.baseadpter.provider.IBandVersionCallBack;
import com.zenvaza.baseadpter.provider.ICameraStatusCallBack;
import com.zenvaza.baseadpter.provider.IDevicePowerCallBack;
import com.zenvaza.baseadpter.provider.IFindPhoneCallBack;
import com.zenvaza.baseadpter.provider.IOnDeviceStateListener;
import com.zenvaza.baseadpter.provider.IOnSyncDatasListener;
import com.zenvaza.baseadpter.provider.IOnUVDatasListener;
import com.zenvaza.baseadpter.provider.IUpgradeCallBack;
import com.zenvaza.bluetooth.command.AW600Command;
import com.zenvaza.bluetooth.utils.LockUtils;
import com.zenvaza.bluetooth.utils.SynTimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Turns the band's frames into the listeners' calls: the stored records of a sync (until its end
 * frame, or onTimeOut after SYNC_TIMEOUT without one of its frames), real-time records, UV readings, power
 * and version, the answers to a firmware upgrade. Frames no listener takes go to
 * IOnDeviceStateListener.onResponse. Runs on the main thread.
 */
public class HandleMessage {
    private static final String TAG = "HandleMessage";
    /**
     * Milliseconds of silence after which a sync is given up.
     */
    public static final long SYNC_TIMEOUT = 15 * 1000;

    private static HandleMessage mInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Records of the current sync; cleared at its start, its end and its timeout.
     */
    private final List<SportData> mHistorySports = new ArrayList<SportData>();
    private final List<SleepData> mHistorySleeps = new ArrayList<SleepData>();
    private IOnSyncDatasListener mSyncDatasListener;
    private IOnUVDatasListener mUVDatasListener;
    private IDevicePowerCallBack mPowerCallBack;
    private IBandVersionCallBack mVersionCallBack;
    private IFindPhoneCallBack mFindPhoneCallBack;
    private ICameraStatusCallBack mCameraStatusCallBack;
    private IUpgradeCallBack mUpgradeCallBack;
    /**
     * Last non-empty version the band sent, handed to version callbacks set later.
     */
    private String mBandVersion;

    private HandleMessage(Context context) {
        mContext = context;
    }

    public static synchronized HandleMessage getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new HandleMessage(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return mInstance;
    }

    public void setOnSyncDatasListener(IOnSyncDatasListener listener) {
        mSyncDatasListener = listener;
    }

    public void setOnUVDatasListener(IOnUVDatasListener listener) {
        mUVDatasListener = listener;
    }

    public void setDevicePowerCallBack(IDevicePowerCallBack callBack) {
        mPowerCallBack = callBack;
    }

    /**
     * A version already reported by the band reaches a new listener at once.
     */
    public void setBandVersionCallBack(IBandVersionCallBack callBack) {
        mVersionCallBack = callBack;
        if (callBack != null && mBandVersion != null) {
            callBack.onBandVersionCallBack(mBandVersion);
        }
    }

    public void setFindPhoneCallBack(IFindPhoneCallBack callBack) {
        mFindPhoneCallBack = callBack;
    }

    public void setCameraStatusCallBack(ICameraStatusCallBack callBack) {
        mCameraStatusCallBack = callBack;
    }

    public void setUpgradeCallBack(IUpgradeCallBack callBack) {
        mUpgradeCallBack = callBack;
    }

    /**
     * Asks the band for its stored records. While a sync runs another does not start; one that
     * cannot be sent times out at once.
     */
    public void startSyncData() {
        // The flag is false while a sync runs.
        if (!LockUtils.isSynEnable()) {
            return;
        }
        // Cleared before sending so records left from an abandoned sync are not reported.
        mHistorySports.clear();
        mHistorySleeps.clear();
        // When the request cannot be sent the lock is not taken, and onTimeOut is called directly.
        if (!AW600Command.sendSyncMessage()) {
            if (mSyncDatasListener != null) {
                mSyncDatasListener.onTimeOut();
            }
            return;
        }
        LockUtils.setSynEnable(false);
        // Starts the timer: with frames at 0 s and 10 s and no end frame, onTimeOut fires at 25 s.
        onSyncFrame();
    }

    /**
     * A sync is alive while its frames come: each restarts the timeout.
     */
    private void onSyncFrame() {
        // Removed before posting so only one timeout is ever pending.
        mHandler.removeCallbacks(mSyncTimeout);
        mHandler.postDelayed(mSyncTimeout, SYNC_TIMEOUT);
    }

    private final Runnable mSyncTimeout = new Runnable() {
        @Override
        public void run() {
            mHistorySports.clear();
            mHistorySleeps.clear();
            // Reopens the lock so the next startSyncData can run.
            LockUtils.setSynEnable(true);
            if (mSyncDatasListener != null) {
                mSyncDatasListener.onTimeOut();
            }
        }
    };

    public void handleBleMessage(IOnDeviceStateListener listener, byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        BandDataParse parse = BandDataParse.getInstance(mContext);
        switch (data[0]) {
            case AW600Command.POWER: {
                int[] power = parse.parsePower(data);
                if (power != null && mPowerCallBack != null) {
                    // power[1] is 1 when the band reports charging.
                    mPowerCallBack.onDevicePowerReceived(power[0], power[1] == 1);
                }
                return;
            }
            case AW600Command.VERSION: {
                String version = parse.parseVersion(data);
                // A version that is empty after trimming leaves the cached one as it was.
                if (version != null && version.length() > 0) {
                    mBandVersion = version;
                    if (mVersionCallBack != null) {
                        mVersionCallBack.onBandVersionCallBack(version);
                    }
                }
                return;
            }
            case AW600Command.HISTORY_SPORT: {
                SportData sport = parse.parseSportData(data);
                // The timer is restarted even when the frame fails to parse, so malformed history
                // frames still keep a sync alive.
                onSyncFrame();
                if (sport != null) {
                    mHistorySports.add(sport);
                }
                return;
            }
            case AW600Command.HISTORY_SLEEP: {
                SleepData sleep = parse.parseSleepData(data);
                onSyncFrame();
                if (sleep != null) {
                    mHistorySleeps.add(sleep);
                }
                return;
            }
            case AW600Command.HISTORY_END: {
                // Cancelled first so no onTimeOut follows a completed sync.
                mHandler.removeCallbacks(mSyncTimeout);
                // Copies are handed over, so clearing the lists next does not empty what the
                // listener received.
                List<SportData> sports = new ArrayList<SportData>(mHistorySports);
                List<SleepData> sleeps = new ArrayList<SleepData>(mHistorySleeps);
                mHistorySports.clear();
                mHistorySleeps.clear();
                LockUtils.setSynEnable(true);
                if (mSyncDatasListener != null) {
                    mSyncDatasListener.onResultCallBack(sports, sleeps);
                }
                return;
            }
            case AW600Command.REAL_TIME_SPORT: {
                SportData sport = parse.parseSportData(data);
                if (sport != null) {
                    // Recorded in SynTimeUtils even when no sync listener is set.
                    SynTimeUtils.getInastance().setRealTimeSport(sport.getTime(), sport.getType());
                    if (mSyncDatasListener != null) {
                        // The sport list is a singletonList and cannot be changed; the sleep list
                        // is a new empty ArrayList.
                        mSyncDatasListener.onRealyResultCallBack(Collections.singletonList(sport),
                                new ArrayList<SleepData>());
                    }
                }
                return;
            }
            case AW600Command.REAL_TIME_SLEEP: {
                SleepData sleep = parse.parseSleepData(data);
                if (sleep != null && mSyncDatasListener != null) {
                    mSyncDatasListener.onRealyResultCallBack(new ArrayList<SportData>(),
                            Collections.singletonList(sleep));
                }
                return;
            }
            case AW600Command.UV_READING: {
                UVInfo info = parse.parseUVData(data);
                if (info != null && mUVDatasListener != null) {
                    // The first argument is always 0 here.
                    mUVDatasListener.onResult(0, info);
                }
                return;
            }
            case AW600Command.UPGRADE_START:
            case AW600Command.UPGRADE_BLOCK:
            case AW600Command.UPGRADE_END: {
                if (mUpgradeCallBack != null) {
                    // The raw frame is passed on unparsed.
                    mUpgradeCallBack.onUpgradeResponse(data);
                }
                return;
            }
            default:
                // Any first byte not listed above ends here, with the whole frame.
                if (listener != null) {
                    listener.onResponse(data);
                }
        }
    }
}
