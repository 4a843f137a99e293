/*
 * Shows and edits the wearer's profile: name, gender, weight, height, birthday and round head
 * image. Start-up fills the views from the cached AW600Info record or, failing that, from
 * UseInfoDB, and keeps two copies: sourceUseInfoData is the untouched baseline and userInfo is the
 * working record. The picker dialogs write their results only into the view texts, so those texts
 * are the live editing state. Saving parses them back into userInfo and stores it in the cache and
 * the database, and sends it to the band when one is connected. Back and save both compare the
 * texts with the baseline through isUpdataCheck. The birthday is always held as year/month/day in
 * DateChinaForm and is only reordered for display.
 */
package com.huawei.colorbands.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.huawei.colorbands.utils.CustomeToast;
import com.zenvaza.baseadpter.XwConnection;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.zenvaza.bluetooth.command.AW600Command;
import com.zenvaza.map.view.CustomDialog;
import com.huawei.colorbands.BandApplication;
import com.huawei.colorbands.R;
import com.huawei.colorbands.db.DBListener;
import com.huawei.colorbands.db.abs.UseInfoDB;
import com.huawei.colorbands.db.info.AW600Info;
import com.huawei.colorbands.db.info.UseInfoData;
import com.huawei.colorbands.service.BandService;
import com.huawei.colorbands.service.XUserManager;
import com.huawei.colorbands.utils.CommonUtils;
import com.huawei.colorbands.utils.ConvertUtils;
import com.huawei.colorbands.utils.PictureCrop;
import com.huawei.colorbands.utils.simplecropimage.CropImage;
import com.huawei.colorbands.view.wheel.WheelBirthdayPicker;
import com.huawei.colorbands.view.wheel.WheelHeightPicker;
import com.huawei.colorbands.view.wheel.WheelView;
import com.huawei.colorbands.view.wheel.WheelWeightPicker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * User info modification page
 *
 */

public class PersonalInfoActivity extends BaseActivity {
    private final String TAG = getClass().getName();

    private ImageView head_iv;
    private EditText name_et;
    private TextView sex_tv;
    private TextView weight_tv;
    private TextView height_tv;

    /**
     * Only displays the birthday; the value used for saving and comparing is DateChinaForm.
     */
    private TextView date_tv; // Age and birthday
    // Sex is marked
    private int choiceSexIsSign = 0;
    /**
     * Gender icon next to the label; it is also a click target routed to the gender dialog by
     * onViewClick.
     */
    ImageView sexImageView;
    // Profile image
    public static final String USER_IMAGE = "data";
    /**
     * Recycled in onDestroy when set.
     */
    private Bitmap headImgBitmapTemp = null;

    /**
     * Formats the three BMI reference weights with one decimal. Locale.US fixes the separator to
     * '.', so 53.465 prints as "53.5" whatever the device language.
     */
    private DecimalFormat decimalFormat;
    /**
     * The one dialog shared by every chooser. Each chooser dismisses the previous one before
     * assigning a new one, and all button listeners dismiss whatever this field holds when they
     * run.
     */
    private Dialog dialog = null;
    private TextView personal_standard;
    private TextView personal_weight1;
    private TextView personal_weight2;
    private TextView personal_weight3;
    private SeekBar personal_seekbar;
    private WheelWeightPicker weightPicker;
    private WheelHeightPicker heightPicker;
    private WheelBirthdayPicker birthdayPicker;

    /**
     * Same object as this, kept for use inside anonymous listeners and database callbacks.
     */
    private Context mContext;
    // Saved user information
    private UseInfoData userInfo;
    /**
     * Set in onServiceBindSuccess and null until the service binds; while null, saveSetData skips
     * sending data to the band.
     */
    BandService.BandServiceBinder bandServiceBinder;
    /**
     * Snapshot of the stored profile taken at start-up, used only as the baseline for change
     * detection. It stays null when the database had no record, and then isUpdataCheck reports a
     * change every time.
     */
    UseInfoData sourceUseInfoData;

    /**
     * True when the intent extra "from" equals "MainActivity". A successful save then closes the
     * page from the database callback.
     */
    boolean isFromMainactivity = false;
    boolean firstInit = true;

    /**
     * Gender index the gender dialog opened with (0, 1 or 2). It is restored into choiceSexIsSign
     * when the dialog closes without OK.
     */
    private int tempSex = 0;
    /**
     * Set by the gender dialog's OK button and read and cleared by its dismiss listener, so only
     * an OK-ended dismiss applies the choice.
     */
    private boolean flagSex = false;

    /**
     * Set once a crop result comes back. The head image is not compared field by field, so this
     * flag alone makes isUpdataCheck report an image change.
     */
    private boolean isUpdataHeadimg = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_personal_info);

        // The page can be opened with or without extras; a null bundle leaves isFromMainactivity
        // false.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The source from the main interface
            if ("MainActivity".equals(bundle.getString("from"))) {
                isFromMainactivity = true;
            }
        }
        mContext = this;
        // Set before initSetData, because initViewData may call initBmi, which formats with it.
        decimalFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
        initDrawerView();
        initSetData();
        // Fixed file in private app storage, reused by every gallery pick, camera capture and
        // crop. It must exist as a path before takePicture or onActivityResult use it.
        mFileTemp = new File(getFilesDir() + File.separator + TEMP_PHOTO_FILE_NAME);
    }

    @Override
    public void onServiceBindSuccess(ComponentName name, IBinder service) {
        super.onServiceBindSuccess(name, service);
        bandServiceBinder = (BandService.BandServiceBinder) service;
    }

    /**
     * Birthday display language
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (date_tv != null) {
            if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {
                date_tv.setText(DateChinaForm);
            }else {
                date_tv.setText(converDateFormCNToEg(DateChinaForm));
            }
        }
    }

    /**
     * Binds the view fields used by every other method; it must run before initSetData, which
     * writes into them.
     */
    private void initDrawerView() {
        personal_standard = (TextView) findViewById(R.id.personal_weight_standard);
        personal_weight1 = (TextView) findViewById(R.id.personal_weight1);
        personal_weight2 = (TextView) findViewById(R.id.personal_weight2);
        personal_weight3 = (TextView) findViewById(R.id.personal_weight3);
        personal_seekbar = (SeekBar) findViewById(R.id.personal_seekbar);
        // Disable seekbar immediately
        personal_seekbar.setEnabled(false);
        sexImageView = ((ImageView) findViewById(R.id.act_personal_info_sex_ib));
        head_iv = ((ImageView) findViewById(R.id.act_personal_info_head_iv));

        name_et = ((EditText) findViewById(R.id.act_personal_info_name_et));
        sex_tv = ((TextView) findViewById(R.id.act_personal_info_sex_tv));
        weight_tv = ((TextView) findViewById(R.id.act_personal_info_weight_tv));
        height_tv = ((TextView) findViewById(R.id.act_personal_info_height_tv));
        date_tv = ((TextView) findViewById(R.id.act_personal_info_date_tv));
        // Set cursor to last position

        String nameStr = name_et.getText().toString().trim();
        // Puts the cursor after any name text already in the layout.
        if (nameStr != null && !"".equals(nameStr)) {
            name_et.setSelection(nameStr.length());
        }

        name_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Caps the name at 15 characters. Re-setting the text fires this listener again, but
            // the new length is 15, so it stops there. Pasting "ABCDEFGHIJKLMNOPQ" (17 chars)
            // leaves "ABCDEFGHIJKLMNO" with the cursor at position 15.
            @Override
            public void afterTextChanged(Editable s) {

                if (s != null && s.toString().length() > 15) {
                    name_et.setText(s.toString().subSequence(0, 15));
                    name_et.setSelection(15);
                }
            }
        });
    }

    /**
     * Copies the user data
     */
    private UseInfoData cloneUserData(UseInfoData data) {
        if (data == null) {
            return null;
        }
        UseInfoData uData = new UseInfoData();
        uData.setUserName(data.getUserName());
        uData.setGender(data.getGender());
        uData.setWeight(data.getWeight());
        uData.setHeight(data.getHeight());
        uData.setUserAgeDate(data.getUserAgeDate());
        // Head image assignment
        uData.setHeadImgBitmap(data.getHeadImgBitmap());
        return uData;
    }

    /**
     * Loads the profile to edit. The cached AW600Info record is used synchronously when present;
     * otherwise UseInfoDB is queried and the views are filled inside its callback, after this
     * method has returned.
     */
    private void initSetData() {
        UseInfoData data = AW600Info.getInstance().getUserInfoData();
        if (data != null) {
            // Two separate clones: editing userInfo must not change the baseline used by
            // isUpdataCheck.
            sourceUseInfoData = cloneUserData(data);
            userInfo = cloneUserData(data);
            initViewData(userInfo);

        } else {
            UseInfoDB.getInstance(mContext).quertNew(new DBListener<UseInfoData>() {
                @Override
                public void restult(UseInfoData result) {
                    // cloneUserData returns null for a null result, so a first-run user has no
                    // baseline.
                    sourceUseInfoData = cloneUserData(result);
                    userInfo = result;
                    // No saved data yet: build it from the values shown in the views
                    if (result == null) {
                        userInfo = new UseInfoData();
                        userInfo.setUserName(name_et.getText().toString());
                        userInfo.setGender((byte) 0);
                        // weight
                        String weight = weight_tv.getText().toString();
                        // The weight text ends with the kg suffix string; cutting its length off
                        // the end leaves the number. For example "60kg" minus "kg" gives 60.
                        int getWeight = Integer.parseInt(weight.substring(0, weight.length()
                                - getString(R.string.act_personal_info_kg).length()));
                        userInfo.setWeight(getWeight);
                        // Height
                        String height = height_tv.getText().toString();
                        // Same suffix stripping for height, using the cm string's length.
                        int gettHeight = Integer.parseInt(height.substring(0, height.length()
                                - getString(R.string.act_personal_info_cm).length()));
                        userInfo.setHeight((byte) gettHeight);
                        // Birthdate
                        DateChinaForm = "1988/01/01";
                        userInfo.setUserAgeDate(DateChinaForm + "");
                        // Persists the default profile right away; the result id is ignored.
                        UseInfoDB.getInstance(mContext).udapterNewData(userInfo, new DBListener<Long>() {

                            @Override
                            public void restult(Long result) {
                            }
                        });
                    }

                    // Runs for both branches, so a freshly built default record is also rendered.
                    initViewData(userInfo);
                }
            });
        }
    }

    /**
     * Copies a record into the views and leaves any value that is null (name, image, birthday) or
     * zero (weight, height) at its layout default. Gender 0 and 1 get their own labels; every
     * other value shows the "other" label and icon.
     */
    private void initViewData(UseInfoData data) {
        if (data != null) {
            if (data.getUserName() != null) {
                name_et.setText(data.getUserName() + "");

                if (data.getUserName() != null && !"".equals(data.getUserName().toString())) {
                    // Any exception from setSelection is ignored, so a cursor problem cannot stop
                    // the remaining fields from loading.
                    try {
                        name_et.setSelection(data.getUserName().length());
                    } catch (Exception e) {
                    }
                }
            }

            // Head image
            if (data.getHeadImgBitmap() != null) {
                head_iv.setImageBitmap(data.getHeadImgBitmap());

            }
            // Gender
            if (data.getGender() == 0) {
                sex_tv.setText(R.string.dialog_sex_choice_boy);
                sexImageView.setBackgroundResource(R.drawable.personal_man_icon);
            } else if (data.getGender() == 1) {
                sex_tv.setText(R.string.dialog_sex_choice_girl);
                sexImageView.setBackgroundResource(R.drawable.personal_woman_icon);
            }else {
                sex_tv.setText(R.string.dialog_sex_choice_other);
                sexImageView.setBackgroundResource(R.drawable.icon_other01);
            }
            // Weight
            if (data.getWeight() != 0) {
                weight_tv.setText(data.getWeight() + getString(R.string.act_personal_info_kg));
            }

            // Height
            if (data.getHeight() != 0) {
                // Height is stored as a byte, so it is turned into text through
                // CommonUtils.getByteString before display.
                String heightStr = CommonUtils.getByteString(data.getHeight());
                height_tv.setText(heightStr + getString(R.string.dialog_height_choice_cm));
                // Runs only when a height is present, because initBmi divides by values derived
                // from the height.
                initBmi();
            }
            // date
            if (data.getUserAgeDate() != null) {
                // Keeps the stored form as the canonical birthday; only the displayed text changes
                // with the language.
                DateChinaForm = data.getUserAgeDate();
                //Language date acording to UseInfoData
                if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {
                    date_tv.setText(DateChinaForm);
                }else {
                    date_tv.setText(converDateFormCNToEg(DateChinaForm));
                }

            }

        }

    }

    /**
     * Calculating Body Mass Index, BMI
     */
    private void initBmi() {
        String heightStr = height_tv.getText().toString();
        int height = Integer.parseInt(heightStr.substring(0, heightStr.length()
                - getString(R.string.act_personal_info_cm).length()
        ));
        String weightStr = weight_tv.getText().toString();
        int weight = Integer.parseInt(weightStr.substring(0, weightStr.length()
                - getString(R.string.act_personal_info_kg).length()
        ));
        // Calculate BMI calculation formula: standard values: thin: 18.5,
        // standard: 24, fat: 28
        double weightLean = 18.5 * (height * 0.01 * (height * 0.01));
        double weightStd = 24.0 * (height * 0.01 * (height * 0.01));
        double weightFat = 28.0 * (height * 0.01 * (height * 0.01));

        double dWeight = weight;
        if (dWeight < weightLean) {
            // Thin
            personal_standard.setText(getString(R.string.act_personal_info_thin));
            // Progress is the weight as a share of the thin threshold, scaled into 0–25. For
            // example, 50 kg against 53.465 gives 5000 / 53.465 / 4 = 23.
            double ddw = weight * 100;
            int progress = (int) ((ddw / weightLean) / 4.0);
            personal_seekbar.setProgress(progress);

        } else if (dWeight < weightStd) {
            // standard
            personal_standard.setText(getString(R.string.act_personal_info_standard));
            // Linear position between the lean and standard weights, scaled to 0–25 and offset by
            // 25.
            int progress = (int) (100 * (weight - weightLean) / (weightStd - weightLean) / 4.0) + 25;
            personal_seekbar.setProgress(progress);

        } else if (dWeight < weightFat) {
            // Fat
            personal_standard.setText(getString(R.string.act_personal_info_fat));
            // Same interpolation between the standard and fat weights, offset by 50.
            int progress = (int) (100 * (weight - weightStd) / (weightFat - weightStd) / 4.0) + 50;
            personal_seekbar.setProgress(progress);

        } else {
            // very Fat
            personal_standard.setText(getString(R.string.act_personal_info_fatter));
            // The cast applies before the division, so whole kilograms over the fat weight are
            // divided by 5. For example, 100 kg at 170 cm gives (int) 19.08 = 19, then 19 / 5 = 3,
            // so progress is 79.
            int baifenbi = (int) (weight - weightFat) / 5;
            // Above 22 steps the bar is held at 97.
            if (baifenbi > 22) {
                personal_seekbar.setProgress(97);

            } else {
                personal_seekbar.setProgress(76 + baifenbi);

            }
        }

        // Shows the three reference weights under the bar, for example "53.5", "69.4" and "80.9"
        // followed by the kg string for 170 cm.
        personal_weight1.setText(decimalFormat.format(weightLean) + getString(R.string.dialog_weight_choice_kg));
        personal_weight2.setText(decimalFormat.format(weightStd) + getString(R.string.dialog_weight_choice_kg));
        personal_weight3.setText(decimalFormat.format(weightFat) + getString(R.string.dialog_weight_choice_kg));
    }

    // Saved modifications of user information
    private boolean saveSetData() {
        // Verify input and update related data:
        // 1. User name
        String nameStr = name_et.getText().toString().trim();
        if (nameStr == null || nameStr.equals("")) {
            CustomeToast.createToastConfig().showToast(mContext, getString(R.string.act_personal_info_is_null));
            return false;
        }

        // The display name is also stored in shared preferences under the user id as key, with
        // "tempuserid" as the key when no id is stored.
        String userId = SharedPreferencesUtils.getSharedStringData(mContext, SharedPreferencesUtils.USERID);
        if (userId == null || "".equals(userId)) {
            userId = "tempuserid";
        }
        SharedPreferencesUtils.setSharedStringData(mContext, userId, name_et.getText().toString());
        // The untrimmed text is stored; trimming was used only for the emptiness check.
        userInfo.setUserName(name_et.getText().toString());

        // 2. Gender
        int gender = 0;
        // Gender comes from the displayed label. A label matching neither the boy nor the girl
        // string is saved as 2.
        if (sex_tv.getText().toString().equals(getString(R.string.act_personal_info_boy))) {
            gender = 0;
        } else if (sex_tv.getText().toString().equals(getString(R.string.act_personal_info_girl))) {
            gender = 1;
        } else {
            gender = 2;
        }
        userInfo.setGender((byte) gender);
        // 3. Weight
        String weightStr = weight_tv.getText().toString();
        int weight = Integer.parseInt(weightStr.substring(0, weightStr.length()
                - getString(R.string.act_personal_info_kg).length()));
        userInfo.setWeight(weight);
        // 4. Stature
        String heightStr = height_tv.getText().toString();
        int height = Integer.parseInt(heightStr.substring(0, heightStr.length()
                - getString(R.string.act_personal_info_cm).length()));
        // Height is held in a byte field on the record.
        userInfo.setHeight((byte) height);
        // 5. Date
        String birthday = DateChinaForm;
        userInfo.setUserAgeDate(birthday + "");
        // ConvertUtils.birthdayToage derives the age from the year/month/day birthday; masking
        // with 0xff keeps its low 8 bits for the one-byte fields.
        int age = ConvertUtils.birthdayToage(birthday);
        int byteAge = age & 0xff;
        userInfo.setAge((byte) byteAge);

        /**
         * If connected to the device, then send user data to the AW600
         */
        if (bandServiceBinder != null && bandServiceBinder.getConnectionState() == XwConnection.STATE_CONNECTED) {
            if (XUserManager.getInstance().getDeviceId() == XUserManager.AW600) {
                // The band receives its own gender code: 0 for gender 1 and 1 for every other
                // value, the reverse of this record's 0 for gender 0.
                AW600Command.sendPernalInfoMessage((byte) height, (byte) weight, (byte) byteAge,
                        (byte) (gender == 1 ? 0 : 1));
            }
        }
        // Updates the in-memory record that initSetData prefers on the next visit.
        if (AW600Info.getInstance() != null) {
            AW600Info.getInstance().setUserInfoData(userInfo);
        }
        // The confirmation toast and, when opened from the main page, closing the page both wait
        // for the database callback.
        UseInfoDB.getInstance(mContext).udapterNewData(userInfo, new DBListener<Long>() {
            @Override
            public void restult(Long result) {
                CustomeToast.createToastConfig().showToast(mContext, getString(R.string.act_personal_save_info));

                if (isFromMainactivity) {
                    finish();
                }
            }
        });
        return true;
    }

    /**
     * Set up the click response
     *
     * @param v
     */
    public void onViewClick(View v) {
        hideKeyboard(v);
        switch (v.getId()) {
            case R.id.act_personal_info_back_ib:
                // Back asks for confirmation only when something differs from the baseline;
                // otherwise it closes at once.
                if (isUpdataCheck(sourceUseInfoData)) {
                    openUpdataCheckDialog();
                }else {
                    finish();
                }

                break;

            case R.id.act_personal_info_save_ib:
                // Save with nothing changed just closes the page. When saving, the page stays open
                // unless it came from the main page, or the name is empty and a toast is shown.
                if (isUpdataCheck(sourceUseInfoData)) {
                    saveSetData();
                }else {
                    finish();
                }

                break;
            // name
            case R.id.act_personal_info_name_lay:
                // Change the cursor to the last letter
                String name = name_et.getText().toString();
                if (name != null && !"".equals(name)) {
                    name_et.setSelection(name.length());

                } else {
                    // An empty field gets a single space so the cursor can be placed at its end.
                    name_et.setText(" ");
                    name = name_et.getText().toString();
                    name_et.setSelection(name.length());
                }

                name_et.setFocusable(true);
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Toggles the soft keyboard, which shows it when it is hidden, so the name can be
                // typed right away.
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;

            // Gender
            case R.id.act_personal_info_sex_ib:
            case R.id.act_personal_info_sex_tv:
                if (!CommonUtils.isFastDoubleClick()) {
                    sexChoiceDialog();

                }

                break;
            // Weight
            case R.id.act_personal_info_weight_ib:
            case R.id.act_personal_info_weight_tv:
                if (!CommonUtils.isFastDoubleClick()) {
                    weightChoiceDialog();

                }

                break;
            // Height
            case R.id.act_personal_info_height_ib:
            case R.id.act_personal_info_height_tv:
                if (!CommonUtils.isFastDoubleClick()) {
                    heightChoiceDialog();

                }

                break;
            // Date
            case R.id.act_personal_info_date_ib:
            case R.id.act_personal_info_date_tv:
                if (!CommonUtils.isFastDoubleClick()) {
                    dateChoiceDialog();
                }
                break;
            // Profile image
            case R.id.act_personal_info_head_iv:
                if (!CommonUtils.isFastDoubleClick()) {
                    headImgDialog();
                }
                break;

            default:
                break;
        }

    }

    private boolean isUpdataCheck(UseInfoData uData) {
        if (uData == null) {
            return true;
        }
        // name
        String nameStr = name_et.getText().toString();
        String sourceNameStr = uData.getUserName();
        if (nameStr != null && !nameStr.equals(sourceNameStr)) {
            return true;
        }
        // sex
        String sexStr = sex_tv.getText().toString();
        int sexbyte = uData.getGender();

        int gender = 0;
        // The label is mapped back to 0, 1 or 2 so it can be compared with the stored gender byte;
        // any text other than the girl or other labels counts as 0.
        if (getString(R.string.act_personal_info_girl).equals(sexStr)) {
            gender = 1;
        }else if (getString(R.string.act_personal_info_other).equals(sexStr)) {
            gender = 2;
        }

        if (gender != sexbyte) {
            return true;
        }
        // weight
        String weightStr = weight_tv.getText().toString();
        int weight = Integer.parseInt(weightStr.substring(0, weightStr.length()
                - getString(R.string.act_personal_info_kg).length()));
        if (weight != uData.getWeight()) {
            return true;
        }
        // Height
        String heightStr = height_tv.getText().toString();
        int heightVal = Integer.parseInt(heightStr.substring(0, heightStr.length()
                - getString(R.string.act_personal_info_cm).length()));
        // The stored byte height goes through the same text conversion as initViewData, so both
        // sides are compared as plain integers.
        int sourceheight = Integer.parseInt(CommonUtils.getByteString(uData.getHeight()));
        if (heightVal != sourceheight) {
            return true;
        }
        // Date
        String birthdayStr = DateChinaForm;
        String sourceUserAgeDate = uData.getUserAgeDate();
        if (!birthdayStr.equals(sourceUserAgeDate)) {
            return true;
        }

        if (isUpdataHeadimg) {
            return true;
        }

        return false;
    }

    // Asks whether to discard the unsaved changes
    private void openUpdataCheckDialog() {
        final CustomDialog.Builder builder = new CustomDialog.Builder(this);
        TextView textView = new TextView(this);
        textView.setText(getString(R.string.act_personal_info_prompt));
        textView.setTextColor(Color.BLACK);
        int value = ConvertUtils.dip2px(this, 20);
        textView.setPadding(value, value, value, value);
        textView.setTextSize(15);
        builder.setContentView(textView);

        builder.setNegativeButton(getString(R.string.act_personal_info_prompt_cancel),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(getString(R.string.act_personal_info_prompt_giveup),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        // The false argument goes to CustomDialog.Builder.create.
        builder.create(false).show();
    }

    /**
     * Canonical birthday in year/month/day order with '/' separators, for example "1988/01/01". It
     * is read by saving, change detection and the date dialog, and it changes only when the date
     * dialog's OK is pressed.
     */
    String DateChinaForm = "1988/01/01";

    /**
     * Birthday choice
     */

    @SuppressLint("InflateParams")
    private void dateChoiceDialog() {
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.dialog_date_choice_text, null);
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.getWindow().setContentView(linearLayout);
        dialog.setCanceledOnTouchOutside(true);

        WheelView rYear_wl = (WheelView) linearLayout.findViewById(R.id.dialog_date_choice_dp1);
        WheelView rMonth_wl = (WheelView) linearLayout.findViewById(R.id.dialog_date_choice_dp2);
        WheelView rDay_wl = (WheelView) linearLayout.findViewById(R.id.dialog_date_choice_dp3);
        birthdayPicker = new WheelBirthdayPicker(rYear_wl, rMonth_wl, rDay_wl);
        String dateTime = DateChinaForm;
        // Splits the stored date by position. With separators ("1988/01/01", length 10) it takes
        // 0–4, 5–7 and 8 onward; longer strings take only the day digits at 8–10. A shorter string
        // without separators, such as "19880101", is cut at 0–4, 4–6 and 6 onward.
        if (dateTime.length() > 10) {
            birthdayPicker.initDateTimePicker(dateTime.substring(0, 4), dateTime.substring(5, 7),
                    dateTime.substring(8, 10));
        }
        else if (dateTime.length() == 10) {
            birthdayPicker.initDateTimePicker(dateTime.substring(0, 4), dateTime.substring(5, 7),
                    dateTime.substring(8));

        }else {
            birthdayPicker.initDateTimePicker(dateTime.substring(0, 4), dateTime.substring(4, 6),
                    dateTime.substring(6));
        }

        Button okButton = (Button) linearLayout.findViewById(R.id.ok_bt);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Whatever birthdayPicker.getTime returns becomes the canonical date, so its
                // format must match the year/month/day form the rest of the class parses.
                DateChinaForm = birthdayPicker.getTime();
                if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {
                    date_tv.setText(DateChinaForm);
                }else {
                    date_tv.setText(converDateFormCNToEg(DateChinaForm));
                }


                dialog.dismiss();

            }
        });
        Button cancelButton = (Button) linearLayout.findViewById(R.id.cancel_bt);

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

    }

    /**
     * height choice
     */
    @SuppressLint("InflateParams")
    private void heightChoiceDialog() {
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_height_choice,
                null);
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.getWindow().setContentView(linearLayout);
        dialog.setCanceledOnTouchOutside(true);

        WheelView snp_wl = (WheelView) linearLayout.findViewById(R.id.dialog_height_choice_snp);
        heightPicker = new WheelHeightPicker(snp_wl);
        String heightStr = height_tv.getText().toString().trim();
        // The preset value comes from the label, so a previously picked but unsaved height is
        // shown, not the stored one.
        String initHeight = heightStr.substring(0, heightStr.length()
                - getString(R.string.act_personal_info_cm).length()
        );

        heightPicker.initDateTimePicker(initHeight);
        Button okButton = (Button) linearLayout.findViewById(R.id.ok_bt);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                height_tv.setText(heightPicker.getValueString() + getString(R.string.dialog_height_choice_cm));
                // The BMI bar depends on the height label just set, so the recompute must follow
                // setText.
                initBmi();
                dialog.dismiss();

            }
        });
        Button cancelButton = (Button) linearLayout.findViewById(R.id.cancel_bt);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });

    }

    /**
     * Weight choice
     */
    @SuppressLint("InflateParams")
    private void weightChoiceDialog() {
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_weight_choice,
                null);

        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.getWindow().setContentView(linearLayout);
        dialog.setCanceledOnTouchOutside(true);

        WheelView dialog_date_choice_dp1 = (WheelView) linearLayout.findViewById(R.id.dialog_date_choice_dp1);
        weightPicker = new WheelWeightPicker(dialog_date_choice_dp1);
        String setText = weight_tv.getText().toString().trim();
        String initWeight = setText.substring(0, setText.length() - getString(R.string.act_personal_info_kg).length());
        weightPicker.initDateTimePicker(initWeight);

        Button okButton = (Button) linearLayout.findViewById(R.id.ok_bt);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weight_tv.setText(weightPicker.getValueString() + getString(R.string.act_personal_info_kg));
                initBmi();
                dialog.dismiss();

            }
        });
        Button cancelButton = (Button) linearLayout.findViewById(R.id.cancel_bt);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });

    }

    /**
     * Picture selection dialog box. Select gallery and capture
     */
    @SuppressLint("InflateParams")
    private void headImgDialog() {
        RelativeLayout linearLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.act_select_head_img,
                null);
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.getWindow().setContentView(linearLayout);
        dialog.setCanceledOnTouchOutside(true);
        Button button_take_photo = (Button) linearLayout.findViewById(R.id.btn_take_photo);
        Button button_pick_photo = (Button) linearLayout.findViewById(R.id.btn_pick_photo);
        button_take_photo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                takePicture();

            }
        });
        button_pick_photo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                openGallery();
            }
        });

    }

    /**
     * Gender selection
     */
    @SuppressLint("InflateParams")
    private void sexChoiceDialog() {
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_sex_choice, null);
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.getWindow().setContentView(linearLayout);
        dialog.setCanceledOnTouchOutside(true);

        final ImageButton boy_ib = (ImageButton) linearLayout.findViewById(R.id.dialog_sex_choice_boy_ib);
        final ImageButton girl_ib = (ImageButton) linearLayout.findViewById(R.id.dialog_sex_choice_girl_ib);
        final ImageButton other_ib = (ImageButton) linearLayout.findViewById(R.id.dialog_sex_choice_other_ib);
        final TextView boy_tv = (TextView) linearLayout.findViewById(R.id.dialog_sex_choice_boy_tv);
        final TextView girl_tv = (TextView) linearLayout.findViewById(R.id.dialog_sex_choice_girl_tv);
        final TextView other_tv = (TextView) linearLayout.findViewById(R.id.dialog_sex_choice_other_tv);
        // Image shows different status default settings
        if (sex_tv.getText().toString().equals(getString(R.string.act_personal_info_boy))) {
            boy_ib.setImageResource(R.drawable.icon_mansel00);
            girl_ib.setImageResource(R.drawable.icon_waman00);
            other_ib.setImageResource(R.drawable.icon_other);

            boy_tv.setTextColor(Color.parseColor("#17AFC6"));
            girl_tv.setTextColor(Color.GRAY);
            other_tv.setTextColor(Color.GRAY);
            tempSex = 0;
            choiceSexIsSign = 0;
        }else if (sex_tv.getText().toString().equals(getString(R.string.act_personal_info_girl))) {
            girl_ib.setImageResource(R.drawable.icon_wamansel00);
            boy_ib.setImageResource(R.drawable.icon_man00);
            other_ib.setImageResource(R.drawable.icon_other);

            boy_tv.setTextColor(Color.GRAY);
            girl_tv.setTextColor(Color.parseColor("#17AFC6"));
            other_tv.setTextColor(Color.GRAY);
            tempSex = 1;
            choiceSexIsSign = 1;

        }else {
            boy_ib.setImageResource(R.drawable.icon_man00);
            girl_ib.setImageResource(R.drawable.icon_waman00);
            other_ib.setImageResource(R.drawable.icon_othersel);
            boy_tv.setTextColor(Color.GRAY);
            girl_tv.setTextColor(Color.GRAY);
            other_tv.setTextColor(Color.parseColor("#17AFC6"));
            tempSex = 2;
            choiceSexIsSign = 2;
        }

        boy_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boy_ib.setImageResource(R.drawable.icon_mansel00);
                girl_ib.setImageResource(R.drawable.icon_waman00);
                other_ib.setImageResource(R.drawable.icon_other);
                boy_tv.setTextColor(Color.parseColor("#17AFC6"));
                girl_tv.setTextColor(Color.GRAY);
                other_tv.setTextColor(Color.GRAY);
                choiceSexIsSign = 0;

            }
        });
        girl_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                girl_ib.setImageResource(R.drawable.icon_wamansel00);
                boy_ib.setImageResource(R.drawable.icon_man00);
                other_ib.setImageResource(R.drawable.icon_other);
                boy_tv.setTextColor(Color.GRAY);
                girl_tv.setTextColor(Color.parseColor("#17AFC6"));
                other_tv.setTextColor(Color.GRAY);
                choiceSexIsSign = 1;

            }
        });

        other_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boy_ib.setImageResource(R.drawable.icon_man00);
                girl_ib.setImageResource(R.drawable.icon_waman00);
                other_ib.setImageResource(R.drawable.icon_othersel);
                boy_tv.setTextColor(Color.GRAY);
                girl_tv.setTextColor(Color.GRAY);
                other_tv.setTextColor(Color.parseColor("#17AFC6"));
                choiceSexIsSign = 2;

            }
        });

        Button okButton = (Button) linearLayout.findViewById(R.id.ok_bt);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before dismiss so the dismiss listener, which runs afterwards, sees OK was
                // pressed.
                flagSex = true;
                dialog.dismiss();

            }

        });
        Button cancelButton = (Button) linearLayout.findViewById(R.id.cancel_bt);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });

        // Cancel, outside touches and OK all end here; this listener alone applies or discards the
        // selection.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (flagSex) {
                    if (choiceSexIsSign == 0) {
                        sex_tv.setText(getString(R.string.act_personal_info_boy));
                        sexImageView.setBackgroundResource(R.drawable.personal_man_icon);
                    }else if (choiceSexIsSign == 1) {
                        sex_tv.setText(getString(R.string.act_personal_info_girl));
                        sexImageView.setBackgroundResource(R.drawable.personal_woman_icon);
                    }else {
                        sex_tv.setText(getString(R.string.act_personal_info_other));
                        sexImageView.setBackgroundResource(R.drawable.icon_other01);
                    }
                    flagSex = false;
                }else {
                    // Without OK, any highlight picked in the dialog is undone by restoring the
                    // gender it opened with.
                    choiceSexIsSign = tempSex;
                }

            }
        });

    }

    /*** local photo selection and screenshots */
    public static final int REQUEST_CODE_GALLERY = 1;
    /**
     * Request codes matched in onActivityResult to route gallery, camera and crop results.
     */
    public static final int REQUEST_CODE_TAKE_PICTURE = 2;
    public static final int REQUEST_CODE_CROP_IMAGE = 3;
    public static final int REQ_CODE_CAMERA = 3;
    public static final int REQ_CODE_CROP = 5;
    private File mFileTemp;
    /**
     * Name of the shared temporary image file in getFilesDir().
     */
    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";

    /**
     * Lets any app that handles image picking return a content URI; onActivityResult copies it
     * into mFileTemp before cropping.
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_GALLERY);

    }

    /**
     * Asks the camera app to write straight into mFileTemp through a FileProvider URI whose
     * authority is the package name plus ".file". The read-grant flag gives the camera access to
     * that URI. If no app can handle the intent, the exception is caught and nothing happens.
     */
    private void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            Uri mImageUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".file", mFileTemp);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
        } catch (ActivityNotFoundException e) {

        }
    }

    /**
     * Launches the bundled CropImage activity on the temp file with a 3:3 (square) aspect. Its
     * result comes back under REQUEST_CODE_CROP_IMAGE.
     */
    private void startCropImage() {
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", mFileTemp.getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 3);
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here; the caller
     * must close both.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getRepeatCount() == 0) {
                if (isUpdataCheck(sourceUseInfoData)) {
                    openUpdataCheckDialog();
                    return false;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (headImgBitmapTemp != null) {
            headImgBitmapTemp.recycle();
            headImgBitmapTemp = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 0 is Activity.RESULT_CANCELED, so a cancelled pick, capture or crop changes nothing.
        if (resultCode == 0) {
            // Cancel photo selected pictures or pictures
            super.onActivityResult(requestCode, resultCode, intent);
            return;
        }

        Bitmap bitmap = null;

        switch (requestCode) {
            case REQUEST_CODE_GALLERY:
                try {
                    // Copies the picked image into mFileTemp, because the crop screen works on a
                    // file path, not a content URI. Any failure while opening or copying is
                    // ignored and the crop is not started.
                    InputStream inputStream = getContentResolver().openInputStream(intent.getData());
                    FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
                    copyStream(inputStream, fileOutputStream);
                    fileOutputStream.close();
                    inputStream.close();
                    startCropImage();
                } catch (Exception e) {
                }
                break;

            case REQUEST_CODE_TAKE_PICTURE:
                // The camera already wrote into mFileTemp through EXTRA_OUTPUT, so cropping can
                // start directly.
                startCropImage();
                break;

            case REQUEST_CODE_CROP_IMAGE:
                String path = intent.getStringExtra("image-path");
                // Does not return directly after clicking on the crop page
                if (path == null) {
                    return;
                }
                // The round image is read from mFileTemp, not from the returned path, so the crop
                // result must have been written back to that file.
                bitmap = PictureCrop.toRoundBitmap(mFileTemp.getPath());
                BandApplication.isFromSelectHeadImgActivity = true;
                // Marks the head image as changed even if decoding returned null, so back and save
                // still treat the profile as modified.
                isUpdataHeadimg = true;
                if (bitmap != null) {
                    if (userInfo != null) {
                        // The bitmap reaches the database only through userInfo when saveSetData
                        // runs.
                        userInfo.setHeadImgBitmap(bitmap);
                    }
                    head_iv.setImageBitmap(bitmap);
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;

            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    // Hide the soft keyboard

    public void hideKeyboard(View view) {
        if (view == null) {
            view = getCurrentFocus();
            if (view == null)
                return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Reorders "year/month/day" to "month/day/year" for non-Chinese locales, for example
     * "1988/01/01" becomes "01/01/1988". A string without '/' or without exactly three parts
     * returns null.
     */
    private String converDateFormCNToEg(String dateDate) {
        if (dateDate.contains("/")) {
            String[] dateAll = dateDate.split("/");
            if (dateAll != null && dateAll.length == 3) {
                return dateAll[1] + "/" + dateAll[2] + "/" + dateAll[0];
            }
        }
        return null;
    }

    /**
     * Reverse of converDateFormCNToEg: "01/01/1988" becomes "1988/01/01", with null for input that
     * does not split into three '/'-separated parts.
     */
    private String converDateFormEgToCN(String dateDate) {
        if (dateDate.contains("/")) {
            String[] dateAll = dateDate.split("/");
            if (dateAll != null && dateAll.length == 3) {
                return dateAll[2] + "/" + dateAll[0] + "/" + dateAll[1];
            }
        }
        return null;
    }

}
