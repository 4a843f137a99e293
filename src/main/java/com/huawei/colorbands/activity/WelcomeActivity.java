/*
 * Shows a full-screen splash screen, makes sure an RSA key pair is stored AES-encrypted in shared
 * preferences, and then leaves for the next screen. Control passes from onCreate to the dbMoveToMM
 * callback and then to afterSqlNext. For a logged-in user whose upgrade flag is unset,
 * afterSqlNext runs upgradeDayAndMonthDatas first. After that, jumpjump runs, then jumpRunnable,
 * and finally jump. jumpRunnable is posted on baseHandler with several delays, including fallback
 * timers. Whichever copy runs first removes the others, and onDestroy removes any copy still
 * pending.
 */
package com.huawei.colorbands.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zenvaza.basecomm.Config;
import com.zenvaza.basecomm.util.AESCBC;
import com.zenvaza.basecomm.util.ConvertUtils;
import com.zenvaza.basecomm.util.RandomFunction;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.zenvaza.basecomm.util.TDSUtil;
import com.huawei.colorbands.R;
import com.huawei.colorbands.db.DBListener;
import com.huawei.colorbands.db.UpgradeTheStaticTableUtil;
import com.huawei.colorbands.db.info.CheckAllInfo;
import com.huawei.colorbands.db.info.SleepDayInfo;
import com.huawei.colorbands.db.info.SportDayInfo;
import com.huawei.colorbands.db.info.UVDayInfo;
import com.huawei.colorbands.utils.HealthDatasManagerUtils;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.List;

public class WelcomeActivity extends BaseActivity {
    String TAG = "WelcomeActivity";


    /**
     * Read from the intent extras only on the non-upgrade path of afterSqlNext; jumpRunnable
     * checks it to finish instead of opening another screen.
     */
    String from;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Launched again from the launcher while the task already exists: just close this screen
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                finish();
                return;
            }
        }

        // Window features must be requested before setContentView, and initView needs the inflated
        // layout, so this order is required.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.act_welcome);
        initView();

        // Generate the RSA key pair once and store it AES-encrypted in the preferences
        String KEY_A = SharedPreferencesUtils.getSharedStringData(WelcomeActivity.this,SharedPreferencesUtils.RANDOM_A);
        String KEY_B = SharedPreferencesUtils.getSharedStringData(WelcomeActivity.this,SharedPreferencesUtils.RANDOM_B);
        // Generation runs when either stored ciphertext A or B is missing, and then rewrites D, E,
        // C, A and B together; when both exist, nothing is touched.
        if(TextUtils.isEmpty(KEY_A) || TextUtils.isEmpty(KEY_B)) {
            try {
                KeyPair keyPair = TDSUtil.getInstance().generateRSAKeyPair(2048);
                PrivateKey privateKey = keyPair.getPrivate();
                PublicKey publicKey = keyPair.getPublic();

                // For RSA keys these encodings are PKCS#8 for the private key and X.509 for the
                // public key.
                byte[] privateKeyEncode = privateKey.getEncoded();
                byte[] publicKeyEncode = publicKey.getEncoded();

                String D;
                // D is the current time in milliseconds followed by a fixed suffix, taken as UTF-8
                // bytes and stored hex-encoded.
                String d = Long.toString(System.currentTimeMillis()) + "AW6";
                byte[] tt6 = d.getBytes("utf-8");
                D = ConvertUtils.byteArrayTohexString(tt6);


                SharedPreferencesUtils.setSharedStringData(WelcomeActivity.this, SharedPreferencesUtils.RANDOM_D, D);

                // E is 16 bytes from SecureRandom, stored as 32 hex characters; the raw bytes, not
                // the hex strings, go into the key derivation below.
                SecureRandom srand = new SecureRandom();
                String E ;
                byte[] tt16 = new byte[16];
                srand.nextBytes(tt16);
                E = ConvertUtils.byteArrayTohexString(tt16);

                SharedPreferencesUtils.setSharedStringData(WelcomeActivity.this, SharedPreferencesUtils.RANDOM_E, E);

                // Derive the AES key from D and E
                byte[] w0 = RandomFunction.setRandomNumber(WelcomeActivity.this,tt6,tt16);

                // Random IV, stored as C
                String M;
                // 16 bytes matches the AES block size that CBC needs for its IV.
                byte[] tt16Second = new byte[16];
                srand.nextBytes(tt16Second);
                M = ConvertUtils.byteArrayTohexString(tt16Second);
                SharedPreferencesUtils.setSharedStringData(WelcomeActivity.this, SharedPreferencesUtils.RANDOM_C, M);

                // Encrypted private key, stored as A
                AESCBC aesCBC = AESCBC.getInstance();
                // The same key w0 and IV C also encrypt the public key below, so reading either A
                // or B back needs the C, D and E stored in this block.
                byte[] result = aesCBC.encrypt(privateKeyEncode,w0,tt16Second);
                String KEYA = ConvertUtils.byteArrayTohexString(result);
                SharedPreferencesUtils.setSharedStringData(WelcomeActivity.this,SharedPreferencesUtils.RANDOM_A,KEYA);

                // Encrypted public key, stored as B
                result = aesCBC.encrypt(publicKeyEncode,w0,tt16Second);
                String KEYB = ConvertUtils.byteArrayTohexString(result);
                SharedPreferencesUtils.setSharedStringData(WelcomeActivity.this,SharedPreferencesUtils.RANDOM_B,KEYB);

            } catch (Exception e) {
            }
        }

        // The rest of startup only continues from this callback, so the splash screen waits until
        // the database move reports back.
        UpgradeTheStaticTableUtil upgrade = new UpgradeTheStaticTableUtil(this);
        upgrade.dbMoveToMM(new DBListener<String>() {

            @Override
            public void restult(String result) {
                afterSqlNext();
            }

        });

    }

    private void afterSqlNext(){
        // The upgrade runs only when the flag is still unset and a user id is stored. The flag is
        // set before the upgrade starts, so an interrupted upgrade is not retried on a later
        // launch.
        boolean isUpgradeDB = SharedPreferencesUtils.getSharedBooleanData(WelcomeActivity.this,SharedPreferencesUtils.IS_UPGRADE_DB);
        String userId = SharedPreferencesUtils.getSharedStringData(WelcomeActivity.this,SharedPreferencesUtils.USERID);
        if(!isUpgradeDB&&userId!=null){
            SharedPreferencesUtils.setSharedBooleanData(WelcomeActivity.this,SharedPreferencesUtils.IS_UPGRADE_DB,true);
            // Fallback jump in case the upgrade never reports back
            baseHandler.postDelayed(jumpRunnable, 40000);
            UpgradeTheStaticTableUtil upgrade = new UpgradeTheStaticTableUtil(this);
            upgrade.upgradeDayAndMonthDatas( new DBListener<String>() {

                @Override
                public void restult(String result) {
                    // The callback can arrive after the screen is gone; in that case nothing more
                    // is done.
                    if(!isDestroyed()) {
                        baseHandler.removeCallbacks(jumpRunnable);
                        // jumpjump still runs after the upgrade, so a logged-in user also goes
                        // through its data query.
                        jumpjump();
                    }
                }

            });
        } else {
            // On the upgrade path this is skipped, so from stays null there.
            Bundle bundle = getIntent().getExtras();
            if(bundle!=null){
                from = bundle.getString("from");
            }

            // A launch from the notification only waits 1.5 s; jumpRunnable then finishes this
            // screen instead of calling jump.
            if(from!=null&&"NotificationExtend".equals(from)){
                baseHandler.postDelayed(jumpRunnable, 1500);
            }else{
                jumpjump();
            }
        }
    }

    private void initView() {
        // Each icon gets half the screen width, for example 540 px each on a 1080 px screen. The
        // params are changed in place before the first layout pass.
        int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        ImageView leftIcon = (ImageView) findViewById(R.id.welcome_left_icon);
        ImageView rightIcon = (ImageView) findViewById(R.id.welcome_right_icon);
        int width = screenWidth / 2;
        LayoutParams layoutParamsLeft = leftIcon.getLayoutParams();
        layoutParamsLeft.width = width;
        LayoutParams layoutParamsRight = rightIcon.getLayoutParams();
        layoutParamsRight.width = width;
    }


    private void jumpjump(){
        String userId = SharedPreferencesUtils.getSharedStringData(WelcomeActivity.this,SharedPreferencesUtils.USERID);
        // With a user id, the health data query is started. On success, every pending jump is
        // cancelled and one is reposted 1 s later. Without a user id, the screen simply waits 4 s.
        if(userId!=null){
            HealthDatasManagerUtils.getInstance().queryDatasFromDB(WelcomeActivity.this, new HealthDatasManagerUtils.ISleepSportDatasCallBack() {
                @Override
                public void onDatasQuerySuccesful(List<SportDayInfo> datasSport,List<SleepDayInfo> datasSleep,
                                              List<CheckAllInfo> datasAllCheck, List<UVDayInfo> datasAllUV) {
                    baseHandler.removeCallbacks(jumpRunnable);
                    baseHandler.postDelayed(jumpRunnable, 1000);
                }
            });
            // Fallback jump in case the query never reports back
            baseHandler.postDelayed(jumpRunnable, 12000);
        } else {
            baseHandler.postDelayed(jumpRunnable, 4000);
        }
    }
    private Runnable jumpRunnable = new Runnable() {

        @Override
        public void run() {
            // Removing its own pending copies first means the other timers cannot fire a second
            // jump.
            if(!isDestroyed()){
                baseHandler.removeCallbacks(jumpRunnable);
                int flag = getIntent().getFlags();
                // When an existing task was brought to the front, the screen marks
                // IS_GO_BACKGROUND and just finishes rather than opening another screen.
                if ((flag & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                    SharedPreferencesUtils.setSharedBooleanData(WelcomeActivity.this, SharedPreferencesUtils.IS_GO_BACKGROUND, true);
                    finish();
                }
                else if(from!=null&&"NotificationExtend".equals(from)){
                    SharedPreferencesUtils.setSharedBooleanData(WelcomeActivity.this, SharedPreferencesUtils.IS_GO_BACKGROUND, true);
                    finish();
                }
                else {
                    jump();
                }
            }
        }
    };

    private void jump() {

        // Until IS_JUMP_AGREEMENT_NOTIFY_ACTIVITY is true, the agreement screen opens. After that,
        // MainActivity opens only in overseas mode; otherwise no screen starts. The activity
        // finishes in every case.
        boolean booValue = SharedPreferencesUtils.getSharedBooleanData(WelcomeActivity.this,SharedPreferencesUtils.IS_JUMP_AGREEMENT_NOTIFY_ACTIVITY);
        if(!booValue){
            Intent intent = new Intent(WelcomeActivity.this,AgreementActivity.class);
            startActivity(intent);
        } else {
            if(Config.isOverseasMode){
                startActivity(new Intent(WelcomeActivity.this,MainActivity.class));
            }
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancels any delayed jump so it cannot run after the activity is destroyed.
        if(baseHandler!=null&&jumpRunnable!=null)
            baseHandler.removeCallbacks(jumpRunnable);
        super.onDestroy();
    }
}
