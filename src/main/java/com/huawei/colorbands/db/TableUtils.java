/*
 * Holds table and column names as public instance strings on a lazily created singleton and builds
 * the schema from them. CreatTables issues CREATE TABLE IF NOT EXISTS for fifteen tables; each
 * starts with the mac VARCHAR(17) column, and all but the alarm table include the upload flag.
 * DropAllTable removes three of those tables, and DropTable removes any one by name. The names are
 * not final, so changing a field at runtime changes the SQL built afterwards.
 */
package com.huawei.colorbands.db;

import net.sqlcipher.database.SQLiteDatabase;

public class TableUtils {
    private static TableUtils tableUtil;

    /**
     * Synchronized lazy creation, so every caller gets the same instance. CreatTables depends on
     * this static field being set.
     */
    public static synchronized TableUtils getInstance() {
        if (tableUtil == null) {
            tableUtil = new TableUtils();
        }
        return tableUtil;
    }

    /**
     * These three names are shared column names: UPLOAD_FLAG and MAC appear in many tables, and
     * TIME in several.
     */
    public String UPLOAD_FLAG = "flag";
    /**
     * MAC is the first column of all fifteen tables, always declared VARCHAR(17).
     */
    public String MAC = "mac";
    public String TIME = "time";
    /**
     * table userinfo
     */
    public String TABLE_USER_INFO = "t_userInfo";
    /**
     * In the user table every profile field below is declared BLOB; only the update time and the
     * upload flag are INT.
     */
    public String USER_INFO_USERID = "userId";
    public String USER_INFO_USERNAME = "userName";
    public String USER_INFO_AGE_DATE = "age_date";
    public String USER_INFO_AGE = "age";
    public String USER_INFO_GENDER = "gender";
    public String USER_INFO_HEIGHT = "height";
    public String USER_INFO_WEIGHT = "weight";
    public String USER_INFO_HEAD_IMG = "headImg";
    public String USER_INFO_UPDATETIME = "updateTime";
    /**
     * Holds the same value as MAC, but CreatTables builds the user table with MAC, not this field.
     */
    public String USER_INFO_MAC = "mac";

    /**
     * table sport
     */
    public String T_SPORTINFO = "t_sportinfo";
    /**
     * The per-record sport columns: one row per TIME value, with a type code plus the steps,
     * calories and meters recorded for it.
     */
    public String SPORT_TYPE = "sport_type";
    public String SPORT_STEPS = "steps";
    public String SPORT_METERS = "meters";
    public String SPORT_KCALORIES = "kCalories";

    /**
     * The SQL uses the string value "t_steps_day", not the field name, so the table on disk is
     * named by that value.
     */
    public String T_SPORT_DAY = "t_steps_day";
    public String SPORT_DAY_TIME = "day_time";
    public String SPORT_DAY_DAYSTEPS_STEP = "daySteps_Step";
    /*step kcl*/
    public String SPORT_DAY_STEP_KCAL = "step_kCal";
    /**
     * Walk distance and duration columns; in the day table the distance is declared FLOAT while
     * run and bike distances are INT.
     */
    public String SPORT_DAY_STEP_DISTANCE = "step_distance";
    public String SPORT_DAY_STEP_DURATION = "step_duration";

    /*Run */
    public String SPORT_DAY_DAYSTEPS_RUN = "daySteps_run";
    /**
     * Run columns; run kcal is FLOAT in the day table, unlike walk kcal, which is INT.
     */
    public String SPORT_DAY_RUN_KCAL = "run_kCal";
    public String SPORT_DAY_RUN_DISTANCE = "run_distance";
    public String SPORT_DAY_RUN_DURATION = "run_duration";

    /*Bike kcl*/

    public String SPORT_DAY_BIKE_KCAL = "bike_kCal";
    /**
     * Bike has no step column, only calories, distance and duration.
     */
    public String SPORT_DAY_BIKE_DISTANCE = "bike_distance";
    public String SPORT_DAY_BIKE_DURATION = "bike_duration";

    /**
     * Day totals across all activity types, all declared INT.
     */
    public String SPORT_DAY_DAY_STEPS = "day_steps";
    public String SPORT_DAY_DAY_METERS = "day_meters";
    public String SPORT_DAY_DAY_KCALORIES = "day_kCalories";

    /**
     * Stored as TEXT, so each holds a whole day's series as one string; the string's format is set
     * by the code that writes it.
     */
    public String SPORT_DAY_DAY_STEPLIST = "day_steplist";
    public String SPORT_DAY_DAY_KCALLIST = "day_kcallist";

    /**
     * The table on disk is named "t_steps_mouth". CREATE IF NOT EXISTS would make a new, empty
     * table under a changed name and leave the old rows behind.
     */
    public String T_STEPS_MONTH = "t_steps_mouth";
    public String SPORT_MONTH_TIME = "month_time";

    /**
     * Per-month series columns, declared TEXT in the month table.
     */
    public String SPORT_MONTH_TOTAL_STEP = "total_step";
    public String SPORT_MONTH_TOTAL_KCAL = "total_kcal";
    public String SPORT_MONTH_WALK_STEP = "walk_step";
    public String SPORT_MONTH_WALK_KCAL = "walk_kcal";
    public String SPORT_MONTH_RUN_STEP = "run_step";
    public String SPORT_MONTH_RUN_KCAL = "run_kcal";

    /**
     * Monthly average columns, declared INT, so SQLite gives them integer affinity.
     */
    public String SPORT_MONTH_TOTAL_STEPS_AVE = "total_step_ave";
    public String SPORT_MONTH_TOTAL_KCALORIES_AVE = "total_kcal_ave";
    public String SPORT_MONTH_WALK_STEPS_AVE = "walk_step_ave";
    public String SPORT_MONTH_WALK_KCALORIES_AVE = "walk_kcal_ave";
    public String SPORT_MONTH_RUN_STEPS_AVE = "run_step_ave";
    public String SPORT_MONTH_RUN_KCALORIES_AVE = "run_kcal_ave";


    /**
     * sleep base table
     */
    public String T_SLEEPINFO = "t_sleepInfo";
    /**
     * Raw sleep samples: one row per TIME value, holding a type code and a value.
     */
    public String SLEEP_TYPE = "sleep_type";
    public String SLEEP_VALUE = "sleep_value";

    /**
     * day sleep info table
     */
    public String TABLE_SLEEP_DAY = "t_sleep_day";

    /**
     * The day-sleep key column is named "sl_time", not the shared "time".
     */
    public String SLEEP_TIME = "sl_time";

    /**
     * Per-day totals of light, deep and awake sleep, each INT.
     */
    public String SLEEP_LIGHT_DURATION = "lightDuration";
    public String SLEEP_DEEP_DURATION = "deepDuration";
    public String SLEEP_AWAKE_DURATION = "awakeDuration";

    /**
     * Per-day time points for waking, getting up and falling asleep, each INT.
     */
    public String SLEEP_AWAKE_TIME = "awakeTime";
    public String SLEEP_GET_UP_TIME = "get_up_time";
    public String SLEEP_FALL_ASLEEP_TIME = "fall_asleep_time";

    /**
     * Count of sleep periods plus a BLOB holding the set of periods; isFromBT is an INT flag.
     */
    public String SLEEP_DAY_SLEEPTIMES = "Day_sleepTimes";
    public String SLEEP_SLEEPS_SET = "Sleeps_set";
    public String SLEEP_UPDARE_FROM_BT_FLAG = "isFromBT";



    /**
     * month sleep info
     */
    public String T_SLEEP_MONTH = "t_sleep_month";

    /**
     * The month table keeps the per-day values as one BLOB plus a single INT average, keyed by the
     * shared TIME column.
     */
    public String SLEEP_MONTH_DAY_SLEEP = "day_sleep";
    public String SLEEP_MONTH_AVE = "Sleep_ave";

    /**
     * sport goal table
     */
    public String TABLE_GOAL_STEP_DATA = "t_goal_step";
    /**
     * Goal table columns: calories are FLOAT, while the time, step and distance goals are INT.
     */
    public String GOAL_SPORT_TIME = "goal_time";
    public String GOAL_SPORT_STEP = "goal_step";
    public String GOAL_SPORT_CALORIES = "goal_kcal";
    public String GOAL_SPORT_METERS = "goal_distance";

    /**
     * table deviceinfo
     */
    public String T_DEVICEINFO = "t_deviceInfo";
    /**
     * Both version columns are VARCHAR(8); power is INT.
     */
    public String DEVICE_INFO_VERSION_BT = "bt_version";
    public String DEVICE_INFO_VERSION_AW600 = "aw600_version";
    public String DEVICE_INFO_POWER = "power";

    /**
     * setting info table
     */
    public String TABLE_SETTING = "t_SettingInfo";
    /**
     * Start and end times plus a switch type for calls and for notes, all INT.
     */
    public String SETTINGINFO_TEL_STARTTIME = "tel_startTime";
    public String SETTINGINFO_TEL_ENDTIME = "tel_endTime";
    public String SETTINGINFO_NOTE_STARTTIME = "note_startTime";
    public String SETTINGINFO_NOTE_ENDTIME = "note_endTime";
    public String SETTINGINFO_TEL_SWITCHTYPE = "tel_switchType";
    public String SETTINGINFO_NOTE_SWITCHTYPE = "note_switchType";

    /**
     * uv info table
     */
    public String TABLE_UVINFO = "t_uvinfo";
    /**
     * One INT grade plus a BLOB of grades for each TIME row.
     */
    public String UV_GRADE = "uv_grade";
    public String UV_GRADES = "uv_grades";

    /**
     * alarm table
     */
    public String TABLE_ALARM = "t_alarm";
    /**
     * The column name is "id"; together with from_device it forms the alarm table's primary key.
     */
    public String ALARM_ID = "id";
    public String ALARM_NAME = "alarm_name";
    /**
     * Hour and minute are stored separately as INTs.
     */
    public String ALARM_START_TIME_HOUR = "startTimeHour";
    public String ALARM_START_TIME_MINUTE = "startTimeMinute";

    /**
     * Days of the week are kept in a single INT column.
     */
    public String ALARM_DAYS_OF_WEEK = "days_of_week";

    /**
     * Interval time and the switches are INT, while the notification column is TEXT.
     */
    public String ALARM_INTERVAL_TIME = "interval_time";
    public String ALARM_SWITCH = "switch";
    public String ALARM_NOTIFICATION = "notification";
    public String ALARM_FROM_DEVICE = "from_device";
    public String ALARM_INTELLIGENT_REMIND_SWITCH = "intelligentRemindSwitch";

    /**
     * checkall
     */
    public String TABLE_CHECKALL = "table_checkall";
    /**
     * Check-all rows carry their own start and end times besides TIME and value_time. The type
     * column is declared BLOB.
     */
    public String CHECKALL_VALUE_TIME = "value_time";
    public String CHECKALL_STATTIME = "stattime";
    public String CHECKALL_ENDTIME = "endtime";
    public String CHECKALL_VALUETYPE = "e_type";
    public String CHECKALL_STEP = "e_step";
    public String CHECKALL_KCAL = "e_kcal";
    public String CHECKALL_DISTANCE = "e_distance";
    public String CHECKALL_SPORTTYPE = "e_sport_type";

    /**
     * point info table
     */
    public String T_POINTINFO = "t_pointinfo";
    /**
     * Latitude and longitude are declared TEXT, so they are kept as strings rather than as
     * numbers.
     */
    public String POINT_LOCTIME = "p_loctime";
    public String POINT_LATITUDE = "p_latitude";
    public String POINT_LONGITUDE = "p_longitude";
    public String POINT_LOCADDR = "p_locAddr";
    /**
     * map table
     */
    public String T_MAPINFO = "t_mapinfo";
    /**
     * Start and end times are INT; mileage and speed are TEXT.
     */
    public String MAP_STARTTIME = "start_time";
    public String MAP_ENDTIME = "end_time";
    public String MAP_MILEAGE = "map_mileage";
    public String MAP_CALORIE = "map_calorie";
    public String MAP_SPEED = "map_speed";
    public String MAP_LOCADDR = "map_locaddr";


    /**
     * A null db returns without doing anything. Because every statement uses IF NOT EXISTS,
     * running this on an existing database leaves those tables as they are, so columns added here
     * later never reach tables that already exist. Statements run in order without a transaction,
     * so an exception partway through leaves the earlier tables created.
     */
    public void CreatTables(SQLiteDatabase db) {
        if (db == null) return;
        // SQLite treats the declared types as affinities, so a BLOB column accepts any value.
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_USER_INFO + "("
                + MAC + " VARCHAR(17), "
                + USER_INFO_USERID + " BLOB, "
                + USER_INFO_USERNAME + " BLOB, "
                + USER_INFO_AGE_DATE + " BLOB, "
                + USER_INFO_AGE + " BLOB, "
                + USER_INFO_GENDER + " BLOB, "
                + USER_INFO_HEIGHT + " BLOB, "
                + USER_INFO_WEIGHT + " BLOB, "
                + USER_INFO_UPDATETIME + " INT, "
                + UPLOAD_FLAG + " INT, "
                + USER_INFO_HEAD_IMG + " BLOB);";
        db.execSQL(sql);

        // Goal table: calories FLOAT and the other goals INT.
        sql = "CREATE TABLE IF NOT EXISTS " + TABLE_GOAL_STEP_DATA + "("
                + MAC + " VARCHAR(17), "
                + GOAL_SPORT_CALORIES + " FLOAT, "
                + GOAL_SPORT_METERS + " INT, "
                + GOAL_SPORT_STEP + " INT, "
                + GOAL_SPORT_TIME + " INT,"
                + UPLOAD_FLAG + " INT); ";
        db.execSQL(sql);

        // Device table; the upload flag sits before the AW600 version column, not last.
        sql = "CREATE TABLE IF NOT EXISTS " + T_DEVICEINFO + "("
                + MAC + " VARCHAR(17), "
                + DEVICE_INFO_POWER + " INT, "
                + DEVICE_INFO_VERSION_BT + " VARCHAR(8), "
                + UPLOAD_FLAG + " INT, "
                + DEVICE_INFO_VERSION_AW600 + "  VARCHAR(8)); ";
        db.execSQL(sql);

        // Call and note time windows with their switch types, all INT.
        sql = "CREATE TABLE IF NOT EXISTS " + TABLE_SETTING + "("
                + MAC + " VARCHAR(17), "
                + SETTINGINFO_TEL_STARTTIME + " INT, "
                + SETTINGINFO_TEL_ENDTIME + " INT, "
                + SETTINGINFO_NOTE_STARTTIME + " INT, "
                + SETTINGINFO_NOTE_ENDTIME + " INT, "
                + SETTINGINFO_TEL_SWITCHTYPE + " INT, "
                + SETTINGINFO_NOTE_SWITCHTYPE + " INT, "
                + UPLOAD_FLAG + " INT); ";
        db.execSQL(sql);

        // UV table: one grade per time plus a BLOB of grades.
        sql = "CREATE TABLE IF NOT EXISTS " + TABLE_UVINFO + "("
                + MAC + " VARCHAR(17), "
                + TIME + " INT, "
                + UV_GRADE + " INT, "
                + UV_GRADES + " BLOB, "
                + UPLOAD_FLAG + " INT); ";
        db.execSQL(sql);

        // Raw sport records keyed only by TIME. There is no primary key, so identical rows can be
        // inserted more than once.
        sql = "CREATE TABLE IF NOT EXISTS " + T_SPORTINFO + "("
                + MAC + " VARCHAR(17), "
                + TIME + " INT , "
                + SPORT_TYPE + " INT, "
                + SPORT_STEPS + " INT, "
                + SPORT_KCALORIES + " FLOAT, "
                + SPORT_METERS + " INT, "
                + UPLOAD_FLAG + " INT); ";
        db.execSQL(sql);

        // Types are mixed: walk kcal is INT but run and bike kcal are FLOAT, and walk distance is
        // FLOAT but run and bike distances are INT. Under SQLite affinity, a fractional value put
        // into an INT column that cannot convert without loss is kept as REAL, not cut off.
        sql = "CREATE TABLE IF NOT EXISTS " + T_SPORT_DAY + "("
                + MAC + " VARCHAR(17), "
                + SPORT_DAY_TIME + " INT, "
                + SPORT_DAY_STEP_KCAL + " INT, "
                + SPORT_DAY_DAYSTEPS_STEP + " INT, "
                + SPORT_DAY_STEP_DURATION + " INT, "
                + SPORT_DAY_STEP_DISTANCE + " FLOAT, "
                + SPORT_DAY_RUN_KCAL + " FLOAT, "
                + SPORT_DAY_RUN_DURATION + " INT, "
                + SPORT_DAY_DAYSTEPS_RUN + " INT, "
                + SPORT_DAY_RUN_DISTANCE + " INT, "
                + SPORT_DAY_BIKE_KCAL + " FLOAT, "
                + SPORT_DAY_BIKE_DISTANCE + " INT, "
                + SPORT_DAY_BIKE_DURATION + " INT, "
                + SPORT_DAY_DAY_STEPS + " INT, "
                + SPORT_DAY_DAY_METERS + " INT, "
                + SPORT_DAY_DAY_KCALORIES + " INT, "
                + SPORT_DAY_DAY_STEPLIST + " TEXT, "
                + SPORT_DAY_DAY_KCALLIST + " TEXT, "
                + UPLOAD_FLAG + " INT); ";
        db.execSQL(sql);

        // Averages are INT, and the per-month series are TEXT.
        sql = "CREATE TABLE IF NOT EXISTS " + T_STEPS_MONTH + "("
                + MAC + " VARCHAR(17), "
                + SPORT_MONTH_TIME + " INT, "

                + SPORT_MONTH_TOTAL_STEPS_AVE + " INT, "
                + SPORT_MONTH_TOTAL_KCALORIES_AVE + " INT, "
                + SPORT_MONTH_WALK_KCALORIES_AVE + " INT, "
                + SPORT_MONTH_WALK_STEPS_AVE + " INT, "
                + SPORT_MONTH_RUN_KCALORIES_AVE + " INT, "
                + SPORT_MONTH_RUN_STEPS_AVE + " INT, "

                + SPORT_MONTH_RUN_KCAL + " TEXT, "
                + SPORT_MONTH_RUN_STEP + " TEXT, "
                + SPORT_MONTH_TOTAL_KCAL + " TEXT, "
                + SPORT_MONTH_TOTAL_STEP + " TEXT, "
                + SPORT_MONTH_WALK_KCAL + " TEXT, "
                + SPORT_MONTH_WALK_STEP + " TEXT, "
                + UPLOAD_FLAG + " INT); ";
        db.execSQL(sql);

        // Raw sleep samples with no key, so duplicate rows are possible.
        sql = "CREATE TABLE IF NOT EXISTS " + T_SLEEPINFO + "("
                + MAC + " VARCHAR(17), "
                + TIME + " INT , "
                + SLEEP_TYPE + " INT,"
                + SLEEP_VALUE + " INT,"
                + UPLOAD_FLAG + " INT); ";
        db.execSQL(sql);


        // tableUtil here is this class's static singleton, so getInstance must have run before
        // this line. The value read is the singleton's UPLOAD_FLAG, not this instance's.
        sql = "CREATE TABLE IF NOT EXISTS " + TABLE_SLEEP_DAY + "("
                + MAC + " VARCHAR(17), "
                + SLEEP_TIME + " INT, "
                + SLEEP_DEEP_DURATION + " INT, "
                + SLEEP_LIGHT_DURATION + " INT, "
                + SLEEP_AWAKE_DURATION + " INT, "

                + SLEEP_AWAKE_TIME + " INT, "
                + SLEEP_FALL_ASLEEP_TIME + " INT, "
                + SLEEP_GET_UP_TIME + " INT, "

                + SLEEP_DAY_SLEEPTIMES + " INT, "
                + SLEEP_SLEEPS_SET + " BLOB, "
                + SLEEP_UPDARE_FROM_BT_FLAG + " INT,"
                + tableUtil.UPLOAD_FLAG + " INT);";
        db.execSQL(sql);


        // Month sleep: per-day values in a BLOB and an INT average, keyed by TIME.
        sql = "CREATE TABLE IF NOT EXISTS " + T_SLEEP_MONTH + "("
                + MAC + " VARCHAR(17), "
                + TIME + " INT, "
                + SLEEP_MONTH_DAY_SLEEP + " BLOB, "
                + SLEEP_MONTH_AVE + " INT, "
                + UPLOAD_FLAG + " INT); ";
        db.execSQL(sql);

        // The composite primary key (id, from_device) allows one row per id for each from_device
        // value, so a plain INSERT that repeats a pair fails. This is the only table without an
        // upload flag column.
        sql = "CREATE TABLE IF NOT EXISTS " + TABLE_ALARM + "("
                + MAC + " VARCHAR(17), "
                + ALARM_ID + " INT, "
                + ALARM_NAME + " BLOB, "
                + ALARM_START_TIME_HOUR + " INT, "
                + ALARM_START_TIME_MINUTE + " INT, "
                + TIME + " INT, "
                + ALARM_SWITCH + " INT, "
                + ALARM_INTELLIGENT_REMIND_SWITCH + " INT, "
                + ALARM_DAYS_OF_WEEK + " INT, "
                + ALARM_INTERVAL_TIME + " INT, "
                + ALARM_FROM_DEVICE + " INT, "
                + ALARM_NOTIFICATION + " TEXT, "
                + "PRIMARY KEY(" + ALARM_ID + "," + ALARM_FROM_DEVICE + "));";
        db.execSQL(sql);

        // Check-all records; the type column is BLOB while the measures are INT.
        sql = "CREATE TABLE IF NOT EXISTS " + TABLE_CHECKALL + "("
                + MAC + " VARCHAR(17), "
                + TIME + " INT, "
                + CHECKALL_VALUE_TIME + " INT, "
                + CHECKALL_VALUETYPE + " BLOB, "
                + CHECKALL_STATTIME + " INT, "
                + CHECKALL_STEP + " INT, "
                + CHECKALL_KCAL + " INT, "
                + CHECKALL_SPORTTYPE + " INT, "
                + CHECKALL_DISTANCE + " INT, "
                + CHECKALL_ENDTIME + " INT, "
                + UPLOAD_FLAG + " INT); ";
        db.execSQL(sql);

        // Map track summaries: mileage, speed and address as TEXT, calories as INT.
        sql = "CREATE TABLE IF NOT EXISTS " + T_MAPINFO + "("
                + MAC + " VARCHAR(17), "
                + MAP_STARTTIME + " INT, "
                + MAP_ENDTIME + " INT, "
                + MAP_MILEAGE + " TEXT, "
                + MAP_CALORIE + " INT, "
                + MAP_SPEED + " TEXT, "
                + MAP_LOCADDR + " TEXT, "
                + UPLOAD_FLAG + " INT); ";

        db.execSQL(sql);

        // Location points keyed by p_loctime, with coordinates stored as TEXT.
        sql = "CREATE TABLE IF NOT EXISTS " + T_POINTINFO + "("
                + MAC + " VARCHAR(17), "
                + POINT_LOCTIME + " INT, "
                + POINT_LATITUDE + " TEXT, "
                + POINT_LONGITUDE + " TEXT, "
                + POINT_LOCADDR + " TEXT, "
                + UPLOAD_FLAG + " INT); ";
        db.execSQL(sql);
    }

    /**
     * Drops only the device, goal and user info tables; the other twelve tables and their rows
     * stay.
     */
    public void DropAllTable(SQLiteDatabase db) {
        if (db == null) return;
        String sql = "DROP TABLE IF EXISTS " + T_DEVICEINFO;
        db.execSQL(sql);
        sql = "DROP TABLE IF EXISTS " + TABLE_GOAL_STEP_DATA;
        db.execSQL(sql);
        sql = "DROP TABLE IF EXISTS " + TABLE_USER_INFO;
        db.execSQL(sql);
    }

    /**
     * A null db or table name returns silently. With no IF EXISTS, a name that matches no table
     * makes execSQL throw. The name is concatenated into the SQL as it is.
     */
    public void DropTable(SQLiteDatabase db, String table) {
        if (db == null || table == null) return;
        String sql = "DROP TABLE " + table;
        db.execSQL(sql);
    }
}
