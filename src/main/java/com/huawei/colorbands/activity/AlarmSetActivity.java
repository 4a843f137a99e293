/*
 * Lists the stored alarms, each row showing time, repeat days and note, and keeps the band's alarm
 * frame in step with that list. onResume reloads the alarms from AlarmDB into the shared alarms
 * list, refreshes the adapter and then calls sendAlarms, so coming back from AlarmAddActivity
 * after an edit, add or delete both redraws the list and pushes the new frame. The row click and
 * the Add button each hand AlarmAddActivity an alarm_id and an alarm_del flag.
 */
package com.huawei.colorbands.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvaza.baseadpter.XwConnection;
import com.zenvaza.basecomm.util.ConvertUtils;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.zenvaza.bluetooth.command.AW600Command;
import com.huawei.colorbands.R;
import com.huawei.colorbands.db.DBListener;
import com.huawei.colorbands.db.abs.AlarmDB;
import com.huawei.colorbands.db.info.AlarmInfo;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The alarm list that the left drawer opens. A row opens AlarmAddActivity to edit or delete that
 * alarm, Add opens it for a new one. Each time the list is shown, the alarms go to the band.
 */
public class AlarmSetActivity extends BaseActivity {

    /**
     * Day names in bit order: bit 0 of daysOfWeek picks act_alarm_day_1 and bit 6 picks
     * act_alarm_day_7, and daysText relies on this order and on the length of seven.
     */
    private static final int[] DAY_NAMES = {R.string.act_alarm_day_1, R.string.act_alarm_day_2,
            R.string.act_alarm_day_3, R.string.act_alarm_day_4, R.string.act_alarm_day_5,
            R.string.act_alarm_day_6, R.string.act_alarm_day_7};

    /**
     * Backing list for the adapter and both click handlers; it is refilled in place on each load,
     * so the adapter always reads the same object.
     */
    private final List<AlarmInfo> alarms = new ArrayList<AlarmInfo>();
    private AlarmAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_alarm_set);
        ListView listView = (ListView) findViewById(R.id.act_alarm_set_lv);
        listView.setEmptyView(findViewById(R.id.act_alarm_set_empty));
        adapter = new AlarmAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes alarms directly, which holds because the adapter counts and
                // orders its rows from the same list.
                AlarmInfo alarm = alarms.get(position);
                Intent intent = new Intent(AlarmSetActivity.this, AlarmAddActivity.class);
                intent.putExtra("alarm", alarm);
                intent.putExtra("alarm_id", (int) alarm.getId());
                intent.putExtra("alarm_del", true);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The clear, refresh and send run only inside the callback, so the frame is built from the
        // freshly loaded alarms and not from the previous list.
        AlarmDB.getInstance(this).queryAllDatas(new DBListener<List<AlarmInfo>>() {
            @Override
            public void restult(List<AlarmInfo> result) {
                // Cleared first so a deleted alarm disappears; a null result leaves the list
                // empty, which sendAlarms turns into its single placeholder entry.
                alarms.clear();
                if (result != null) {
                    alarms.addAll(result);
                }
                adapter.notifyDataSetChanged();
                sendAlarms();
            }
        });
    }

    public void onViewClick(View v) {
        int id = v.getId();
        if (id == R.id.act_alarm_set_back) {
            finish();
        } else if (id == R.id.act_alarm_set_add) {
            // AlarmAddActivity gives a new alarm alarm_id + 1, so it is handed the highest id in use.
            int maxId = 0;
            // Example: with ids 1, 2 and 5 the maximum is 5; with no alarms it stays 0.
            for (AlarmInfo alarm : alarms) {
                maxId = Math.max(maxId, alarm.getId());
            }
            Intent intent = new Intent(this, AlarmAddActivity.class);
            intent.putExtra("alarm_id", maxId);
            intent.putExtra("alarm_del", false);
            startActivity(intent);
        }
    }

    /**
     * Sends the alarms to the band in one frame, each as AlarmInfo.getCommandBytes; with none left
     * the frame is one switched-off alarm. A changed frame is kept in the pref alarm (hex), which
     * the connect sequence replays, so a band out of reach gets it then.
     */
    private void sendAlarms() {
        // Three bytes per alarm, with room for one entry even when the list is empty; two alarms
        // give a 6-byte buffer. Each getCommandBytes array must be three bytes: a longer one
        // throws BufferOverflowException and a shorter one leaves zero bytes at the end.
        ByteBuffer frame = ByteBuffer.allocate(Math.max(1, alarms.size()) * 3);
        for (AlarmInfo alarm : alarms) {
            frame.put(alarm.getCommandBytes());
        }
        if (alarms.isEmpty()) {
            frame.put(new byte[]{-1, -1, -1});
        }
        String hex = ConvertUtils.byteArrayTohexString(frame.array());
        // An unchanged frame is neither stored again nor sent, so reopening the list without edits
        // sends nothing to the band.
        if (!hex.equals(SharedPreferencesUtils.getSharedStringData(this, SharedPreferencesUtils.ALARM))) {
            SharedPreferencesUtils.setSharedStringData(this, SharedPreferencesUtils.ALARM, hex);
            if (XwConnection.isConnected()) {
                AW600Command.sendCommand(frame.array());
            }
        }
    }

    private String daysText(byte days) {
        if (days == 0) {
            return getString(R.string.act_alarm_set_once);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < DAY_NAMES.length; i++) {
            // Example: days 0x05 sets bits 0 and 2, giving the first and third day names with a
            // space between them; trim drops the trailing space.
            if ((days & (1 << i)) != 0) {
                sb.append(getString(DAY_NAMES[i])).append(' ');
            }
        }
        return sb.toString().trim();
    }

    private class AlarmAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return alarms.size();
        }

        @Override
        public Object getItem(int position) {
            return alarms.get(position);
        }

        @Override
        public long getItemId(int position) {
            return alarms.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(AlarmSetActivity.this).inflate(R.layout.item_alarm_set, parent, false);
            }
            AlarmInfo alarm = alarms.get(position);
            TextView time = (TextView) convertView.findViewById(R.id.item_alarm_set_time);
            TextView detail = (TextView) convertView.findViewById(R.id.item_alarm_set_detail);
            // Locale.US keeps ASCII digits whatever the device locale; hour 7 and minute 5 show as
            // 07:05.
            time.setText(String.format(Locale.US, "%02d:%02d", alarm.getHour(), alarm.getMinute()));
            // A null note shows as empty text rather than the word null.
            String name = alarm.getNotification() == null ? "" : alarm.getNotification();
            detail.setText(daysText(alarm.getDaysOfWeek()) + "  " + name);
            return convertView;
        }
    }
}
