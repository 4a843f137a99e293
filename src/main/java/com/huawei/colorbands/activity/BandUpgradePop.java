package com.huawei.colorbands.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.huawei.colorbands.R;
import com.huawei.colorbands.notification.NotificationExtend;
import com.huawei.colorbands.notification.PushMessageUtils;
import com.huawei.colorbands.upgrade.APPUpgradeManager;
import com.huawei.colorbands.view.ButtonProgressView;
import com.zenvaza.baseadpter.provider.IUpgradeCallBack;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.zenvaza.bluetooth.command.AW600Command;
import com.zenvaza.bluetooth.service.HandleMessage;
import com.zenvaza.bluetooth.utils.LockUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The band's firmware upgrade, offered by the main screen and the left drawer when the image in
 * asset img.img is newer than the band. "Update now" sends the image in AW600Command's upgrade
 * frames, one block after the band has taken the one before, and shows the progress in the
 * button and in the upgrade notice. The band's end answer carries the version it runs now, which
 * is stored and shown. getInstance() is the live screen, null when there is none.
 */
public class BandUpgradePop extends Activity implements IUpgradeCallBack {

    /**
     * Without an answer of the band for this long the upgrade has failed.
     */
    public static final long UPGRADE_TIMEOUT = 10 * 1000;

    private static BandUpgradePop instance;

    private ButtonProgressView progressView;
    private TextView versionTv;
    private View laterBt;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private byte[] image;
    private int blockCount;
    private boolean isUpgrading = false;

    public static BandUpgradePop getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_band_upgrade);
        instance = this;
        versionTv = (TextView) findViewById(R.id.upgrade_pop_version_tv);
        laterBt = findViewById(R.id.upgrade_pop_later_bt);
        progressView = (ButtonProgressView) findViewById(R.id.upgrade_pop_progress);
        versionTv.setText(getString(R.string.upgrade_pop_new_version,
                SharedPreferencesUtils.getSharedStringData(this, SharedPreferencesUtils.SERVICE_BAND_VERSION)));
        progressView.setOnClickListner(new ButtonProgressView.IOnClickListner() {
            @Override
            public void onClickEvent(int step) {
                if (step == ButtonProgressView.PRESSED) {
                    startUpgrade();
                } else {
                    finish();
                }
            }
        });
    }

    public void onViewClick(View v) {
        if (v.getId() == R.id.upgrade_pop_later_bt && !isUpgrading) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (!isUpgrading) {
            super.onBackPressed();
        }
    }

    private void startUpgrade() {
        image = readImage();
        if (image == null || image.length == 0) {
            onUpgradeEnd(null);
            return;
        }
        blockCount = (image.length + AW600Command.UPGRADE_BLOCK_SIZE - 1) / AW600Command.UPGRADE_BLOCK_SIZE;
        isUpgrading = true;
        laterBt.setVisibility(View.GONE);
        progressView.setUpgradeReady();
        LockUtils.setIsInOTAMode(true);
        HandleMessage.getInstance(this).setUpgradeCallBack(this);
        PushMessageUtils.getInstance(this).updateProgress(this, getString(R.string.upgrade_pop_upgrading), 0,
                NotificationExtend.UPGRADE);
        if (AW600Command.sendUpgradeStartMessage(image.length)) {
            waitForBand();
        } else {
            onUpgradeEnd(null);
        }
    }

    private byte[] readImage() {
        File file = APPUpgradeManager.getImgFile(this);
        if (!file.exists()) {
            return null;
        }
        byte[] bytes = new byte[(int) file.length()];
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            int read = 0;
            while (read < bytes.length) {
                int count = in.read(bytes, read, bytes.length - read);
                if (count < 0) {
                    return null;
                }
                read += count;
            }
            return bytes;
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            onUpgradeEnd(null);
        }
    };

    private void waitForBand() {
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, UPGRADE_TIMEOUT);
    }

    /**
     * The band's answers, on the main thread: A0 00 asks for block 0, A1 ss ss for the block after
     * ss or, after the last, the end frame; A2 00 with the version ends the upgrade.
     */
    @Override
    public void onUpgradeResponse(byte[] data) {
        if (!isUpgrading) {
            return;
        }
        if (data[0] == AW600Command.UPGRADE_START) {
            if (data.length > 1 && data[1] == 0) {
                sendBlock(0);
            } else {
                onUpgradeEnd(null);
            }
        } else if (data[0] == AW600Command.UPGRADE_BLOCK && data.length >= 3) {
            int seq = ((data[1] & 0xff) << 8) | (data[2] & 0xff);
            int progress = (seq + 1) * 100 / blockCount;
            progressView.setProgress(progress);
            PushMessageUtils.getInstance(this).updateProgress(this, getString(R.string.upgrade_pop_upgrading), progress,
                    NotificationExtend.UPGRADE);
            if (seq + 1 < blockCount) {
                sendBlock(seq + 1);
            } else if (AW600Command.sendUpgradeEndMessage(image)) {
                waitForBand();
            } else {
                onUpgradeEnd(null);
            }
        } else if (data[0] == AW600Command.UPGRADE_END) {
            if (data.length > 2 && data[1] == 0) {
                onUpgradeEnd(new String(data, 2, data.length - 2, StandardCharsets.US_ASCII));
            } else {
                onUpgradeEnd(null);
            }
        }
    }

    private void sendBlock(int seq) {
        if (AW600Command.sendUpgradeBlockMessage(image, seq)) {
            waitForBand();
        } else {
            onUpgradeEnd(null);
        }
    }

    /**
     * version is the band's new firmware version, null when the upgrade failed.
     */
    private void onUpgradeEnd(String version) {
        handler.removeCallbacks(timeout);
        HandleMessage.getInstance(this).setUpgradeCallBack(null);
        LockUtils.setIsInOTAMode(false);
        isUpgrading = false;
        laterBt.setVisibility(View.VISIBLE);
        String title;
        if (version != null) {
            SharedPreferencesUtils.setSharedStringData(this, SharedPreferencesUtils.VERSION, version);
            SharedPreferencesUtils.clearOTAFailedCount(this);
            title = getString(R.string.upgrade_pop_success, "V" + version);
            progressView.setUpgradeSuccess();
            // The drawer and the main screen show the stored version again; the band info request
            // tells the band link the new version too.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.huawei.zenvaza.upgrade"));
            AW600Command.sendGetBandInfoMessage();
        } else {
            SharedPreferencesUtils.addOTAFailedCount(this);
            title = getString(R.string.upgrade_pop_failed);
            progressView.setUpgradeFailed();
        }
        versionTv.setText(title);
        PushMessageUtils.getInstance(this).updateProgress(this, title, -1, NotificationExtend.UPGRADE);
    }

    @Override
    protected void onDestroy() {
        // Closed while upgrading (the band went away): the upgrade has failed.
        if (isUpgrading) {
            onUpgradeEnd(null);
        }
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
