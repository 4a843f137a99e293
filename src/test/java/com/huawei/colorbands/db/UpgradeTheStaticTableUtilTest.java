/*
 * Tests of UpgradeTheStaticTableUtil, each run with a user of its own and a freshly stored RSA key
 * pair. The first two tests build an unencrypted database with TableUtils' schema at the app's
 * database path, call dbMoveToMM, drain the DB executor, and then expect the plain file to be
 * gone, a file of the same name under the files directory, and the rows readable through the DAOs.
 * The third test inserts raw sport and sleep minutes and checks that upgradeDayAndMonthDatas
 * rebuilds the day and month tables from them. Each run reports once to onDone, which collects its
 * strings in results, so the size of results counts the runs that finished.
 */
package com.huawei.colorbands.db;

import static com.huawei.colorbands.db.DbTestSupport.at;
import static com.huawei.colorbands.db.DbTestSupport.drain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import com.huawei.colorbands.db.abs.GoalStepDB;
import com.huawei.colorbands.db.abs.SleepDayDB;
import com.huawei.colorbands.db.abs.SleepInfoDB;
import com.huawei.colorbands.db.abs.SleepMonthDB;
import com.huawei.colorbands.db.abs.SportDayDB;
import com.huawei.colorbands.db.abs.SportInfoDB;
import com.huawei.colorbands.db.abs.SportMonthDB;
import com.huawei.colorbands.db.abs.UseInfoDB;
import com.huawei.colorbands.db.info.SetGoalInfo;
import com.huawei.colorbands.db.info.SleepDayInfo;
import com.huawei.colorbands.db.info.SleepInfo;
import com.huawei.colorbands.db.info.SportDayInfo;
import com.huawei.colorbands.db.info.SportInfo;
import com.huawei.colorbands.db.info.UseInfoData;
import com.huawei.colorbands.utils.RsaCrypt2048Utils;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTheStaticTableUtilTest {
    private static final String USER = "upgradeUser";
    @Rule
    public final DbTestSupport.User user = new DbTestSupport.User(USER);
    private Context context;
    /**
     * Shared by every call in a test, so the second test sees one entry per dbMoveToMM call, the
     * failed call included.
     */
    private final List<String> results = new ArrayList<>();
    private final DBListener<String> onDone = new DBListener<String>() {
        @Override
        public void restult(String result) {
            results.add(result);
        }
    };

    @Before
    public void setUp() throws Exception {
        context = user.context;
        // Runs before every test: the profile rows written below are RSA ciphertext made with this
        // pair, and after the move they must decrypt with the same pair.
        DbTestSupport.storeKeyPair(context);
    }

    @Test
    public void aPlainUserDatabaseMovedKeepsItsRows() throws Exception {
        TableUtils t = TableUtils.getInstance();
        // The plain file sits at getDatabasePath(USER.db); the asserts later expect it deleted
        // there and a file of the same name to exist under getFilesDir.
        File plainFile = context.getDatabasePath(USER + ".db");
        // With an empty password SQLCipher creates the database unencrypted, like a store from
        // before the move.
        SQLiteDatabase plain = SQLiteDatabase.openOrCreateDatabase(plainFile.getAbsolutePath(), "", null);
        t.CreatTables(plain);
        ContentValues goal = new ContentValues();
        goal.put(t.GOAL_SPORT_STEP, 9000);
        goal.put(t.GOAL_SPORT_CALORIES, 350);
        plain.insert(t.TABLE_GOAL_STEP_DATA, null, goal);
        for (int i = 0; i < 3; i++) {
            ContentValues sport = new ContentValues();
            // The three rows are one minute apart, at 09:00, 09:01 and 09:02 local time on 3 May,
            // because at returns seconds and each step adds i * 60. The count of 3 is checked
            // after the move.
            sport.put(t.TIME, at("20240503 09:00") + i * 60);
            sport.put(t.SPORT_TYPE, 1);
            sport.put(t.SPORT_STEPS, 100 + i);
            sport.put(t.SPORT_KCALORIES, 5);
            plain.insert(t.T_SPORTINFO, null, sport);
        }
        // the profile as the plain database kept it: RSA with the stored key pair
        RsaCrypt2048Utils rsa = new RsaCrypt2048Utils(context);
        ContentValues user = new ContentValues();
        // Name and weight are stored as RSA ciphertext of their utf-8 text; quertNew must turn
        // them back into "Bo" and 72 after the move.
        user.put(t.USER_INFO_USERNAME, rsa.rsaEncrypt("Bo".getBytes("utf-8")));
        user.put(t.USER_INFO_WEIGHT, rsa.rsaEncrypt("72".getBytes("utf-8")));
        plain.insert(t.TABLE_USER_INFO, null, user);
        plain.close();

        // The move runs on the DB executor, so nothing can be asserted until drain has waited for
        // it and for the callback posted to the main thread.
        new UpgradeTheStaticTableUtil(context).dbMoveToMM(onDone);
        drain();
        assertEquals(1, results.size());
        assertFalse(plainFile.exists());
        assertTrue(new File(context.getFilesDir(), USER + ".db").exists());

        final List<SetGoalInfo> goals = new ArrayList<>();
        GoalStepDB.getIntance(context).quert(new DBListener<SetGoalInfo>() {
            @Override
            public void restult(SetGoalInfo result) {
                goals.add(result);
            }
        });
        final List<UseInfoData> users = new ArrayList<>();
        // Both queries are queued before a single drain, which waits for each of them and for
        // their callbacks.
        UseInfoDB.getInstance(context).quertNew(new DBListener<UseInfoData>() {
            @Override
            public void restult(UseInfoData result) {
                users.add(result);
            }
        });
        drain();
        assertEquals(9000, goals.get(0).getGoalSteps());
        assertEquals(350, goals.get(0).getGoalCalorie());
        assertEquals("Bo", users.get(0).getUserName());
        assertEquals(72, users.get(0).getWeight());
        // Called without a listener, and its result is used straight away. All three sport rows
        // must have been copied.
        List<SportInfo> sport = SportInfoDB.getInstance(context).selecetInfoList(0, Integer.MAX_VALUE, false);
        assertEquals(3, sport.size());
    }

    @Test
    public void aMoveThatFailedPartwayIsDoneWholeTheNextTime() throws Exception {
        TableUtils t = TableUtils.getInstance();
        File plainFile = context.getDatabasePath(USER + ".db");
        SQLiteDatabase plain = SQLiteDatabase.openOrCreateDatabase(plainFile.getAbsolutePath(), "", null);
        t.CreatTables(plain);
        ContentValues goal = new ContentValues();
        goal.put(t.GOAL_SPORT_STEP, 7000);
        plain.insert(t.TABLE_GOAL_STEP_DATA, null, goal);
        // the last table to copy is missing, so the first move fails after copying the others
        plain.execSQL("drop table " + t.T_POINTINFO);
        plain.close();
        new UpgradeTheStaticTableUtil(context).dbMoveToMM(onDone);
        drain();
        // The failed run must leave the plain file in place, so its rows are still there for the
        // next attempt.
        assertTrue(plainFile.exists());

        plain = SQLiteDatabase.openOrCreateDatabase(plainFile.getAbsolutePath(), "", null);
        // Recreates the dropped point table. The goal row of 7000 has to survive this, since the
        // second move is expected to deliver it.
        t.CreatTables(plain);
        plain.close();
        new UpgradeTheStaticTableUtil(context).dbMoveToMM(onDone);
        drain();
        // Two calls, two reports: the run that failed partway reported as well.
        assertEquals(2, results.size());
        assertFalse(plainFile.exists());
        final List<SetGoalInfo> goals = new ArrayList<>();
        GoalStepDB.getIntance(context).quert(new DBListener<SetGoalInfo>() {
            @Override
            public void restult(SetGoalInfo result) {
                goals.add(result);
            }
        });
        drain();
        assertEquals(7000, goals.get(0).getGoalSteps());
    }

    @Test
    public void storedRecordsAreRebuiltIntoDaysAndMonths() throws Exception {
        List<SportInfo> sport = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            SportInfo info = new SportInfo();
            // Two records of type 2 at 18:00 and 18:01 on 10 June, with 150 steps each. The
            // asserts below expect 300 run steps for that day.
            info.setTime(at("20240610 18:00") + i * 60);
            info.setSportType(2);
            info.setSteps(150);
            info.setMeters(180);
            info.setkCalories(9);
            sport.add(info);
        }
        SportInfoDB.getInstance(context).insertSportData(sport, false);
        List<SleepInfo> sleep = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            SleepInfo info = new SleepInfo();
            // Forty minutes from 23:40 on 10 June to 00:19 on 11 June: the first 10 are of type 1
            // and the other 30 of type 2. The night is expected under 20240611, with 10 deep and
            // 30 light minutes.
            info.setTime(at("20240610 23:40") + i * 60);
            info.setSleepType(i < 10 ? 1 : 2);
            sleep.add(info);
        }
        SleepInfoDB.getInstance(context).insertListData(sleep, false);

        // The records were stored with no day or month rows; this call is what must build them.
        new UpgradeTheStaticTableUtil(context).upgradeDayAndMonthDatas(onDone);
        drain();
        assertEquals(1, results.size());

        List<SportDayInfo> days = SportDayDB.getInstance(context).selectSportDayData();
        assertEquals(1, days.size());
        assertEquals(20240610, days.get(0).getTime());
        assertEquals(300, days.get(0).getDaySteps_run());
        assertEquals(1, SportMonthDB.getInstance(context).selectSportMonthList().size());
        // The month holds only one day with data, so its average of run steps is expected to equal
        // that day's 300.
        assertEquals(300, SportMonthDB.getInstance(context).selectSportMonthList().get(0).getAveRunSteps());

        List<SleepDayInfo> nights = SleepDayDB.getInstance(context).selectSleepDayList();
        assertEquals(1, nights.size());
        assertEquals(20240611, nights.get(0).getTime());
        assertEquals(10, nights.get(0).getDeepDuration());
        assertEquals(30, nights.get(0).getLightDuration());
        // 10 deep plus 30 light minutes give the 40 minutes expected as the month's average sleep.
        assertEquals(40, SleepMonthDB.getInsatance(context).selectAllMonthList().get(0).getAveSleepTime());
    }
}
