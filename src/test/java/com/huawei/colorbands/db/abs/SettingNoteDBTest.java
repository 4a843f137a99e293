/*
 * Tests storing and changing reminder settings through SettingNoteDB. saveAndRead queues
 * udapterData with a listener that ignores its result. It then calls storedNotes, which queues
 * quert behind that write and drains, so the value returned reflects the write. The first save
 * stores two switches and four HH:mm strings. The second save changes the object read back, and
 * the changed values must come back from a new read.
 */
package com.huawei.colorbands.db.abs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.huawei.colorbands.db.DBListener;
import com.huawei.colorbands.db.DbTestSupport;
import com.huawei.colorbands.db.info.SettingNoteInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class SettingNoteDBTest {
    private static final String USER = "noteUser";
    @Rule
    public final DbTestSupport.User user = new DbTestSupport.User(USER);
    private Context context;

    @Before
    public void setUp() {
        context = user.context;
    }

    private SettingNoteInfo saveAndRead(SettingNoteInfo info) throws Exception {
        // The write's result is not checked; the settings read back are what this test asserts.
        SettingNoteDB.getIntance(context).udapterData(info, new DBListener<Long>() {
            @Override
            public void restult(Long result) {
            }
        });
        return DbTestSupport.storedNotes(context);
    }

    @Test
    public void reminderSettingsAreStoredAndChanged() throws Exception {
        SettingNoteInfo info = new SettingNoteInfo();
        info.setTelSwitchType(true);
        info.setNoteSwitchType(false);
        info.setTelStartString("08:00");
        info.setTelEndString("22:30");
        info.setSmsStartString("09:15");
        info.setSmsEndString("21:00");
        SettingNoteInfo read = saveAndRead(info);
        assertTrue(read.isTelSwitchType());
        assertFalse(read.isNoteSwitchType());
        assertEquals("08:00", read.getTelStartString());
        assertEquals("22:30", read.getTelEndString());
        assertEquals("09:15", read.getSmsStartString());
        assertEquals("21:00", read.getSmsEndString());

        // The object read back is edited and saved again. One switch goes off, the other goes on,
        // and the SMS end time changes to 23:00.
        read.setTelSwitchType(false);
        read.setNoteSwitchType(true);
        read.setSmsEndString("23:00");
        SettingNoteInfo changed = saveAndRead(read);
        assertFalse(changed.isTelSwitchType());
        assertTrue(changed.isNoteSwitchType());
        assertEquals("23:00", changed.getSmsEndString());
    }
}
