package com.huawei.colorbands.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.colorbands.R;
import com.huawei.colorbands.db.DBListener;
import com.huawei.colorbands.db.DbTestSupport;
import com.huawei.colorbands.db.abs.UseInfoDB;
import com.huawei.colorbands.db.clipher.SQLMMHelper;
import com.huawei.colorbands.db.info.AW600Info;
import com.huawei.colorbands.db.info.UseInfoData;
import com.huawei.colorbands.service.BandService;
import com.huawei.colorbands.service.XUserManager;
import com.huawei.colorbands.standin.StandInBand;
import com.huawei.colorbands.utils.ConvertUtils;
import com.huawei.colorbands.utils.simplecropimage.CropImage;
import com.huawei.colorbands.view.wheel.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalInfoActivityTest {

    private Application app;
    private StandInBand band;
    private ServiceController<BandService> service;
    private PersonalInfoActivity activity;

    @Before
    public void setUp() throws Exception {
        // The shown texts such as "Female" and "05/20/1990" are asserted in their US form, so the
        // default locale is pinned first.
        Locale.setDefault(Locale.US);
        app = RuntimeEnvironment.getApplication();
        // The same user name is used again when the test opens the encrypted table directly with
        // SQLMMHelper.
        DbTestSupport.useUser(app, "profile-test");
        DbTestSupport.storeKeyPair(app);
        // AW600Info is a shared singleton, so its cached profile and goal are cleared before each
        // test.
        AW600Info.getInstance().clearWhileLogout();
        XUserManager.getInstance().setDeviceId(XUserManager.AW600);
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        StandInBand.phoneBluetoothOn();
        band = new StandInBand("C0:11:22:33:44:66");
        service = Robolectric.buildService(BandService.class).create();
        BandService.BandServiceBinder binder = (BandService.BandServiceBinder) service.get().onBind(new Intent());
        // connect must accept the band's device, or every later step would run without a link.
        assertTrue(binder.connect(band.getDevice()));
        // Runs the connection work the connect call posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // The activity's bindService receives this binder, which is already connected to the band.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BandService.class), binder);

        activity = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        // The first visit stores default values on the DB executor; draining here lets stored()
        // see them.
        DbTestSupport.drain();
    }

    @After
    public void tearDown() {
        // The flag is set before destroy, as MainScreen.stop also does for every service it ends.
        BandService.isDisconnect = true;
        service.destroy();
    }

    private TextView text(int id) {
        return (TextView) activity.findViewById(id);
    }

    /** Opens a choice dialog by its row (clicks closer than 500 ms apart are dropped). */
    private Dialog open(int id) throws Exception {
        Thread.sleep(510);
        activity.findViewById(id).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static void ok(Dialog dialog) {
        dialog.findViewById(R.id.ok_bt).performClick();
        // The OK handler's posted work runs before the caller reads the updated row text.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private UseInfoData stored() throws Exception {
        // A one-slot array lets the anonymous listener hand its result out; it stays null if the
        // query returns nothing.
        final UseInfoData[] got = new UseInfoData[1];
        UseInfoDB.getInstance(app).quertNew(new DBListener<UseInfoData>() {
            @Override
            public void restult(UseInfoData result) {
                got[0] = result;
            }
        });
        // The listener runs on the DB executor, so got[0] is only filled once that executor is
        // drained.
        DbTestSupport.drain();
        return got[0];
    }

    @Test
    public void changedProfileIsSavedEncryptedAndSentToTheBand() throws Exception {
        // A first visit stores the defaults that the screen shows.
        assertEquals("60kg", text(R.id.act_personal_info_weight_tv).getText().toString());
        assertEquals(60, stored().getWeight());

        ((EditText) activity.findViewById(R.id.act_personal_info_name_et)).setText("Alice");
        Dialog sex = open(R.id.act_personal_info_sex_tv);
        sex.findViewById(R.id.dialog_sex_choice_girl_ib).performClick();
        ok(sex);
        assertEquals("Female", text(R.id.act_personal_info_sex_tv).getText().toString());

        Dialog weight = open(R.id.act_personal_info_weight_ib);
        ((WheelView) weight.findViewById(R.id.dialog_date_choice_dp1)).setCurrentItem(72 - 20);
        ok(weight);
        assertEquals("72kg", text(R.id.act_personal_info_weight_tv).getText().toString());

        Dialog height = open(R.id.act_personal_info_height_ib);
        WheelView heightWheel = (WheelView) height.findViewById(R.id.dialog_height_choice_snp);
        // Five items back from where the wheel opens is read back as 165cm.
        heightWheel.setCurrentItem(heightWheel.getCurrentItem() - 5);
        ok(height);
        assertEquals("165cm", text(R.id.act_personal_info_height_tv).getText().toString());

        Dialog date = open(R.id.act_personal_info_date_ib);
        ((WheelView) date.findViewById(R.id.dialog_date_choice_dp1)).setCurrentItem(1990 - 1900);
        ((WheelView) date.findViewById(R.id.dialog_date_choice_dp2)).setCurrentItem(4);
        ((WheelView) date.findViewById(R.id.dialog_date_choice_dp3)).setCurrentItem(19);
        ok(date);
        assertEquals("05/20/1990", text(R.id.act_personal_info_date_tv).getText().toString());

        activity.findViewById(R.id.act_personal_info_save_ib).performClick();
        DbTestSupport.drain();

        UseInfoData saved = stored();
        assertEquals("Alice", saved.getUserName());
        // The database holds 1 for the female choice, while the profile sent to the band carries 0
        // for it.
        assertEquals(1, saved.getGender());
        assertEquals(72, saved.getWeight());
        // Height is stored as a byte, so 165 compares as (byte) 165, which is 165 - 256 = -91.
        assertEquals((byte) 165, saved.getHeight());
        assertEquals("1990/05/20", saved.getUserAgeDate());
        // The row itself holds no plain name.
        SQLMMHelper helper = SQLMMHelper.getInstant(app, "profile-test");
        // A raw query reads the column as stored, without the decoding that UseInfoDB applies.
        Cursor row = helper.openDB().rawQuery("SELECT userName FROM t_userInfo", null);
        assertTrue(row.moveToFirst());
        assertFalse(new String(row.getBlob(0), "utf-8").contains("Alice"));
        row.close();
        helper.closeDB();
        // Age is derived with the app's own conversion, so the expected profile follows whatever
        // today's date is.
        int age = ConvertUtils.birthdayToage("1990/05/20");
        // {age, sex (0 for female), height, weight}
        assertArrayEquals(new int[]{age, 0, 165, 72}, band.getProfile());
    }

    @Test
    public void emptyNameIsRefused() throws Exception {
        UseInfoData before = stored();
        ((EditText) activity.findViewById(R.id.act_personal_info_name_et)).setText("   ");
        activity.findViewById(R.id.act_personal_info_save_ib).performClick();
        DbTestSupport.drain();

        // The toast uses a custom layout, so its message is read from R.id.toast_tv rather than
        // the toast's text.
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv);
        assertEquals(app.getString(R.string.act_personal_info_is_null), toast.getText().toString());
        assertEquals(before.getUserName(), stored().getUserName());
        // Nothing reaches the band either: its profile stays null.
        assertNull(band.getProfile());
    }

    /** Red, give or take what JPEG makes of it. */
    private static boolean isRed(int pixel) {
        // The alpha check also rules out the transparent pixels outside the circle.
        return Color.alpha(pixel) > 200 && Color.red(pixel) > 200 && Color.blue(pixel) < 60;
    }

    @Test
    public void pickedPictureComesBackCroppedAndRound() throws Exception {
        // A wide picture: blue, with a red middle square.
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        for (int x = 50; x < 250; x++) {
            for (int y = 0; y < 200; y++) {
                picture.setPixel(x, y, Color.RED);
            }
        }
        File file = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = Uri.parse("content://media/picked/1");
        // The content resolver now serves the PNG's bytes for this URI, as a gallery would; the
        // stream can be read only once.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new FileInputStream(file));

        // Waits out the 500 ms click gate, as open() does.
        Thread.sleep(510);
        activity.findViewById(R.id.act_personal_info_head_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pick_photo).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The gallery result hands back the registered URI, which the screen turns into a crop
        // request.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));

        Intent cropIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropImage.class.getName(), cropIntent.getComponent().getClassName());
        // The crop screen is run separately from its intent, and its result is passed back by
        // hand.
        CropImage crop = Robolectric.buildActivity(CropImage.class, cropIntent).setup().get();
        crop.findViewById(R.id.crop_save).performClick();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(activity).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

        ImageView head = (ImageView) activity.findViewById(R.id.act_personal_info_head_iv);
        Bitmap round = ((BitmapDrawable) head.getDrawable()).getBitmap();
        // The middle square of the picture, in a circle.
        assertEquals(200, round.getWidth());
        assertEquals(200, round.getHeight());
        // Pixel (2, 2) lies about 139 px from the centre (100, 100), outside the 100 px circle, so
        // it must be transparent.
        assertEquals(0, Color.alpha(round.getPixel(2, 2)));
        assertTrue(isRed(round.getPixel(100, 100)));
        // At the circle's left edge: red, so the blue sides were cut off.
        assertTrue(isRed(round.getPixel(3, 100)));

        ((EditText) activity.findViewById(R.id.act_personal_info_name_et)).setText("Bo");
        activity.findViewById(R.id.act_personal_info_save_ib).performClick();
        DbTestSupport.drain();
        // Saving after the crop stores the 200-pixel head picture with the profile.
        assertEquals(200, stored().getHeadImgBitmap().getWidth());
    }

    @Test
    public void photoTakenWithTheCameraGoesToTheCropScreen() throws Exception {
        Thread.sleep(510);
        activity.findViewById(R.id.act_personal_info_head_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_take_photo).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera gets the app's FileProvider address of the file that the crop screen reads.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI's authority is the package name plus ".file".
        assertEquals(app.getPackageName() + ".file", output.getAuthority());
        File photo = new File(app.getFilesDir(), PersonalInfoActivity.TEMP_PHOTO_FILE_NAME);
        // The URI path maps the app's files directory to "/files/", followed by the temporary
        // photo's name.
        assertEquals("/files/" + photo.getName(), output.getPath());
        // No result data is needed: the camera writes into the EXTRA_OUTPUT file.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);

        Intent cropIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropImage.class.getName(), cropIntent.getComponent().getClassName());
        // The crop screen gets the plain file path under getFilesDir(), not the URI given to the
        // camera.
        assertEquals(photo.getPath(), cropIntent.getStringExtra("image-path"));
    }
}
