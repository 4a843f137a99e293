/*
 * Tests that a profile saved with udapterNewData comes back whole from quertNew and is not stored
 * as plain text. The key pair stored in setUp is what the encryption uses. The write and the read
 * are both queued before one drain. The test then reads the table directly through this user's
 * SQLMMHelper and checks the userName and weight columns.
 */
package com.huawei.colorbands.db.abs;

import static com.huawei.colorbands.db.DbTestSupport.drain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.database.Cursor;

import com.huawei.colorbands.db.DBListener;
import com.huawei.colorbands.db.DbTestSupport;
import com.huawei.colorbands.db.clipher.SQLMMHelper;
import com.huawei.colorbands.db.info.UseInfoData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UseInfoDBTest {
    private static final String USER = "profileUser";
    @Rule
    public final DbTestSupport.User user = new DbTestSupport.User(USER);
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = user.context;
        // The encryption of the profile uses this pair, so it must be stored before the profile is
        // saved.
        DbTestSupport.storeKeyPair(context);
    }

    @Test
    public void theProfileIsStoredEncryptedAndReadBack() throws Exception {
        UseInfoData profile = new UseInfoData();
        profile.setUserName("Ann");
        profile.setUserAgeDate("1994/01/02");
        profile.setAge((byte) 30);
        profile.setGender((byte) 0);
        profile.setHeight((byte) 170);
        profile.setWeight(65);
        final List<Long> saved = new ArrayList<>();
        UseInfoDB.getInstance(context).udapterNewData(profile, new DBListener<Long>() {
            @Override
            public void restult(Long result) {
                saved.add(result);
            }
        });
        final List<UseInfoData> read = new ArrayList<>();
        UseInfoDB.getInstance(context).quertNew(new DBListener<UseInfoData>() {
            @Override
            public void restult(UseInfoData result) {
                read.add(result);
            }
        });
        drain();

        // The save reports 1.
        assertEquals(1L, (long) saved.get(0));
        UseInfoData stored = read.get(0);
        assertEquals("Ann", stored.getUserName());
        assertEquals("1994/01/02", stored.getUserAgeDate());
        assertEquals(30, stored.getAge());
        assertEquals(0, stored.getGender());
        // Height is a byte, so 170 is held as -86, and masking with 0xFF turns it back into 170.
        assertEquals(170, stored.getHeight() & 0xFF);
        assertEquals(65, stored.getWeight());

        // Goes around UseInfoDB to the user's database as SQLMMHelper opens it, to see the bytes
        // as they are stored.
        Cursor cursor = SQLMMHelper.getInstant(context, USER).openDB().rawQuery("SELECT userName, weight FROM t_userInfo", null);
        cursor.moveToFirst();
        // The stored blobs must not be the plain utf-8 bytes of "Ann" or "65".
        assertFalse(Arrays.equals("Ann".getBytes("utf-8"), cursor.getBlob(0)));
        assertFalse(Arrays.equals("65".getBytes("utf-8"), cursor.getBlob(1)));
        cursor.close();
    }
}
