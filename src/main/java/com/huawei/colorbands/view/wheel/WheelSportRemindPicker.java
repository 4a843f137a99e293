/*
 * Drives a pair of wheel views, hours and minutes, so the user can pick a time that stays at least
 * 15 minutes before or after a limit time given to the constructor. The flag chooses the mode.
 * Flags 1 and 3 cap the choice at the limit minus 15 minutes, and flags 2 and 4 start it at the
 * limit plus 15 minutes. Flags 1 and 2 draw hours from 0–11 and flags 3 and 4 from 12–23.
 * initDateTimePicker builds the adapters, selects the start time and attaches listeners; after
 * that, each hour change rebuilds the minute range and each minute change refreshes the shared
 * minueTime. HourtimeChange and MinuterTimeChange turn wheel indices into real values in realTime
 * and minueTime, which getTimeString checks against the limit and formats as HH:mm.
 */
package com.huawei.colorbands.view.wheel;

import android.view.MotionEvent;
import android.view.View;

/**
 * 通用滚轮控件
 */
public class WheelSportRemindPicker {

    private View view;
    private WheelView wv_hour;
    private WheelView wv_minuter;

    /**
     * Start time passed to initDateTimePicker; getTimeString falls back to it whenever the wheels
     * show a time outside the allowed window.
     */
    private int myHour = 0;
    private int myMinuter = 0;
    /**
     * Mode from 1 to 4; every branch in this class tests one of these four values, so any other
     * value matches none of them.
     */
    private int flag;
    /**
     * Real hour last worked out by HourtimeChange, which writes it as a side effect, so calling
     * that method changes this field.
     */
    int realTime;
    /**
     * Real minute last worked out by MinuterTimeChange; the hour listener reads it to keep the
     * user's minute when the minute range is rebuilt.
     */
    int minueTime;

    /**
     * Limit time, set once in the constructor; the allowed window is measured 15 minutes away from
     * it.
     */
    int hour_int;
    int minuter_int;

    final int HUNDRED_START_NUMBER = 0;
    final int TEN_START_NUMBER = 5;
    /**
     * Lowest value of the adapters that start at zero.
     */
    final int UNITS_START_NUMBER = 0;

    /**
     * Only stores the wheels and the limit; initDateTimePicker must be called afterwards to fill
     * the wheels and attach the listeners.
     */
    public WheelSportRemindPicker(WheelView wv_hour, WheelView wv_minuter, int flag, int hour, int miniute) {
        super();
        this.wv_hour = wv_hour;
        this.wv_minuter = wv_minuter;
        this.flag = flag;
        this.hour_int = hour;
        this.minuter_int = miniute;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    /**
     * Sets up both wheels around the start time hour:miniute and remembers it as the fallback.
     * Adapters hold only values inside the window, and the code treats the item given to
     * setCurrentItem as an offset from the adapter's first value, which is why several branches
     * subtract that first value.
     */
    public void initDateTimePicker(int hour, int miniute) {
        this.realTime = hour;
        this.minueTime = miniute;
        myHour = hour;
        myMinuter = miniute;
        if (flag == 1) {
            // The limit is in the next hour with a limit minute under 15, so the window ends in
            // the hour before it: limit 09:10 gives hours 0–8 and, on start hour 8, minutes 0–55,
            // last allowed 08:55.
            if (minuter_int < 15 && hour_int == hour + 1) {

                wv_hour.setAdapter(new NumericWheelAdapter(UNITS_START_NUMBER, hour_int - 1, "%02d"));
                wv_minuter.setAdapter(new NumericWheelAdapter(UNITS_START_NUMBER, minuter_int + 60 - 15, "%02d"));
                wv_hour.setCurrentItem(hour);
                wv_minuter.setCurrentItem(miniute);
            } else if (minuter_int < 15 && hour_int > hour) {
                wv_hour.setAdapter(new NumericWheelAdapter(UNITS_START_NUMBER, hour_int - 1, "%02d"));
                wv_minuter.setAdapter(new NumericWheelAdapter(UNITS_START_NUMBER, 59, "%02d"));
                wv_hour.setCurrentItem(hour);
                wv_minuter.setCurrentItem(miniute);
            } else if (minuter_int >= 15 && hour_int > hour) {
                wv_hour.setAdapter(new NumericWheelAdapter(UNITS_START_NUMBER, hour_int, "%02d"));
                wv_minuter.setAdapter(new NumericWheelAdapter(UNITS_START_NUMBER, 59, "%02d"));
                wv_hour.setCurrentItem(hour);
                wv_minuter.setCurrentItem(miniute);
            } else if (minuter_int >= 15 && hour_int == hour) {
                wv_hour.setAdapter(new NumericWheelAdapter(UNITS_START_NUMBER, hour_int, "%02d"));
                wv_minuter.setAdapter(new NumericWheelAdapter(UNITS_START_NUMBER, minuter_int - 15, "%02d"));
                wv_hour.setCurrentItem(hour);
                wv_minuter.setCurrentItem(miniute);
            }
        } else if (flag == 2) {
            // A limit minute over 45 pushes the earliest time into the next hour: limit 03:50
            // gives hours from 4 and minutes from 15 - (60 - 50) = 5, so 04:05 comes first; the
            // item indices subtract both starts.
            if (minuter_int > 60 - 15 && hour_int == hour - 1) {
                wv_hour.setAdapter(new NumericWheelAdapter(hour_int + 1, 11,
                        "%02d"));
                wv_minuter.setAdapter(new NumericWheelAdapter(15 - (60 - minuter_int), 59, "%02d"));
                wv_hour.setCurrentItem(hour - hour_int - 1);
                wv_minuter.setCurrentItem(miniute - (15 - (60 - minuter_int)));
            } else if (minuter_int > 60 - 15 && hour_int < hour) {
                wv_hour.setAdapter(new NumericWheelAdapter(hour_int + 1, 11,
                        "%02d"));
                wv_minuter.setAdapter(new NumericWheelAdapter(UNITS_START_NUMBER, 59, "%02d"));
                wv_hour.setCurrentItem(hour - hour_int - 1);
                wv_minuter.setCurrentItem(miniute);
            } else if (minuter_int <= 60 - 15 && hour_int < hour) {
                wv_hour.setAdapter(new NumericWheelAdapter(hour_int, 11, "%02d"));
                wv_minuter.setAdapter(new NumericWheelAdapter(UNITS_START_NUMBER, 59, "%02d"));
                wv_hour.setCurrentItem(hour - hour_int);
                wv_minuter.setCurrentItem(miniute);
            } else if (minuter_int <= 60 - 15 && hour_int == hour) {
                // Start on the limit hour: minutes begin at minuter_int + 15, so limit 03:20 gives
                // 35–59 and a start of 03:40 sits at index 5.
                wv_hour.setAdapter(new NumericWheelAdapter(hour_int, 11, "%02d"));
                wv_minuter.setAdapter(new NumericWheelAdapter(minuter_int + 15, 59, "%02d"));
                wv_hour.setCurrentItem(hour - hour_int);
                wv_minuter.setCurrentItem(miniute - (minuter_int + 15));
            }
        } else if (flag == 3) {
            // Same four cases as flag 1, but the hour list begins at 12, so every hour index is
            // hour - 12.
            if (minuter_int < 15 && hour_int == hour + 1) {

                wv_hour.setAdapter(new NumericWheelAdapter(12, hour_int - 1,
                        "%02d"));
                wv_minuter.setAdapter(new NumericWheelAdapter(UNITS_START_NUMBER, minuter_int + 60 - 15, "%02d"));
                wv_hour.setCurrentItem(hour - 12);
                wv_minuter.setCurrentItem(miniute);
            } else if (minuter_int < 15 && hour_int > hour) {
                wv_hour.setAdapter(new NumericWheelAdapter(12, hour_int - 1,
                        "%02d"));
                wv_minuter.setAdapter(new NumericWheelAdapter(UNITS_START_NUMBER, 59, "%02d"));
                wv_hour.setCurrentItem(hour - 12);
                wv_minuter.setCurrentItem(miniute);
            } else if (minuter_int >= 15 && hour_int > hour) {
                wv_hour.setAdapter(new NumericWheelAdapter(12, hour_int,
                        "%02d"));
                wv_minuter.setAdapter(new NumericWheelAdapter(UNITS_START_NUMBER, 59, "%02d"));
                wv_hour.setCurrentItem(hour - 12);
                wv_minuter.setCurrentItem(miniute);
            } else if (minuter_int >= 15 && hour_int == hour) {
                wv_hour.setAdapter(new NumericWheelAdapter(12, hour_int,
                        "%02d"));
                wv_minuter.setAdapter(new NumericWheelAdapter(UNITS_START_NUMBER, minuter_int - 15, "%02d"));
                wv_hour.setCurrentItem(hour - 12);
                wv_minuter.setCurrentItem(miniute);
            }
        } else if (flag == 4) {
            // Same cases as flag 2 with hours up to 23; the second branch also accepts a start
            // hour equal to hour_int, and Math.max keeps its index from going below 0.
            if (minuter_int > 60 - 15 && hour_int == hour - 1) {
                wv_hour.setAdapter(new NumericWheelAdapter(hour_int + 1,
                        23, "%02d"));
                wv_minuter.setAdapter(new NumericWheelAdapter(15 - (60 - minuter_int),
                        59, "%02d"));
                wv_hour.setCurrentItem(hour - hour_int - 1);
                wv_minuter.setCurrentItem(miniute - (15 - (60 - minuter_int)));
            } else if (minuter_int > 60 - 15 && hour_int <= hour) {
                wv_hour.setAdapter(new NumericWheelAdapter(hour_int + 1,
                        23, "%02d"));
                wv_minuter.setAdapter(new NumericWheelAdapter(UNITS_START_NUMBER,
                        59, "%02d"));
                wv_hour.setCurrentItem(Math.max(0, hour - hour_int - 1));
                wv_minuter.setCurrentItem(miniute);
            } else if (minuter_int <= 60 - 15 && hour_int < hour) {
                wv_hour.setAdapter(
                        new NumericWheelAdapter(hour_int, 23, "%02d"));
                wv_minuter.setAdapter(new NumericWheelAdapter(UNITS_START_NUMBER, 59, "%02d"));
                wv_hour.setCurrentItem(hour - hour_int);
                wv_minuter.setCurrentItem(miniute);
            } else if (minuter_int <= 60 - 15 && hour_int == hour) {
                wv_hour.setAdapter(new NumericWheelAdapter(hour_int,
                        23, "%02d"));
                wv_minuter.setAdapter(new NumericWheelAdapter(minuter_int + 15, 59, "%02d"));
                wv_hour.setCurrentItem(hour - hour_int);
                wv_minuter.setCurrentItem(miniute - (minuter_int + 15));
            }
        }

        // Both wheels wrap around past their ends.
        wv_hour.setCyclic(true);
        wv_minuter.setCyclic(true);

        // Touching a wheel highlights it and clears the other's highlight; returning false leaves
        // the event for the wheel's own scrolling.
        wv_hour.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                wv_minuter.setColor(false);
                wv_hour.setColor(true);
                return false;
            }
        });

        wv_minuter.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                wv_hour.setColor(false);
                wv_minuter.setColor(true);
                return false;
            }
        });

        // On every hour change the minute wheel is rebuilt for the real hour now selected, keeping
        // the earlier minute in minueTime where it still fits.
        OnWheelChangedListener hourChangedListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (flag == 1) {
                    // On the limit hour the last allowed minute is minuter_int - 15, and a later
                    // kept minute is pulled back to it: limit 09:40 with minute 50 becomes 25.
                    if (HourtimeChange(wv_hour.getCurrentItem()) == hour_int && minuter_int >= 15) {
                        if (minueTime > minuter_int - 15) {
                            wv_minuter.setAdapter(new NumericWheelAdapter(0, minuter_int - 15, "%02d"));
                            wv_minuter.setCurrentItem(minuter_int - 15);
                        } else {
                            wv_minuter.setAdapter(new NumericWheelAdapter(0, minuter_int - 15, "%02d"));
                            wv_minuter.setCurrentItem(minueTime);
                        }

                    } else if (HourtimeChange(wv_hour.getCurrentItem()) == hour_int - 1 && minuter_int < 15) {
                        // In the hour before a limit under 15 minutes, minutes run up to
                        // minuter_int + 45; minueTime is used directly as the index because this
                        // range starts at 0.
                        wv_minuter.setAdapter(new NumericWheelAdapter(0, minuter_int + (60 - 15), "%02d"));
                        wv_minuter.setCurrentItem(minueTime);
                    } else {
                        wv_minuter.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
                        wv_minuter.setCurrentItem(minueTime);
                    }
                } else if (flag == 2) {

                    // On the limit hour minutes start at minuter_int + 15, so a kept minute
                    // becomes an offset from that start; a minute at or below the start goes to
                    // index 0, the earliest allowed.
                    if (HourtimeChange(wv_hour.getCurrentItem()) == hour_int && minuter_int < 60 - 15) {
                        if (minueTime > minuter_int + 15) {
                            wv_minuter.setAdapter(new NumericWheelAdapter(minuter_int + 15, 59, "%02d"));
                            wv_minuter.setCurrentItem(minueTime - (minuter_int + 15));
                        } else {
                            wv_minuter.setAdapter(new NumericWheelAdapter(minuter_int + 15, 59, "%02d"));
                            wv_minuter.setCurrentItem(0);
                        }

                    } else if (HourtimeChange(wv_hour.getCurrentItem()) == hour_int + 1 && minuter_int > 60 - 15) {
                        // The hour after a limit above 45 starts at 15 - (60 - minuter_int);
                        // Math.max keeps the offset from going negative when the kept minute is
                        // below that start.
                        wv_minuter.setAdapter(new NumericWheelAdapter(15 - (60 - minuter_int), 59, "%02d"));
                        wv_minuter.setCurrentItem(Math.max(0, minueTime - (15 - (60 - minuter_int))));
                    } else {
                        wv_minuter.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
                        wv_minuter.setCurrentItem(minueTime);
                    }
                } else if (flag == 3) {
                    // Flags 3 and 4 repeat the flag 1 and 2 rules; HourtimeChange supplies an hour
                    // from the 12–23 list.
                    if (HourtimeChange(wv_hour.getCurrentItem()) == hour_int && minuter_int >= 15) {
                        if (minueTime > minuter_int - 15) {
                            wv_minuter.setAdapter(new NumericWheelAdapter(0, minuter_int - 15, "%02d"));
                            wv_minuter.setCurrentItem(minuter_int - 15);
                        } else {
                            wv_minuter.setAdapter(new NumericWheelAdapter(0, minuter_int - 15, "%02d"));
                            wv_minuter.setCurrentItem(minueTime);
                        }

                    } else if (HourtimeChange(wv_hour.getCurrentItem()) == hour_int - 1 && minuter_int < 15) {
                        wv_minuter.setAdapter(new NumericWheelAdapter(0, minuter_int + (60 - 15), "%02d"));
                        wv_minuter.setCurrentItem(minueTime);
                    } else {
                        wv_minuter.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
                        wv_minuter.setCurrentItem(minueTime);
                    }
                } else if (flag == 4) {

                    if (HourtimeChange(wv_hour.getCurrentItem()) == hour_int && minuter_int < 60 - 15) {
                        if (minueTime > minuter_int + 15) {
                            wv_minuter.setAdapter(new NumericWheelAdapter(minuter_int + 15, 59, "%02d"));
                            wv_minuter.setCurrentItem(minueTime - (minuter_int + 15));
                        } else {
                            wv_minuter.setAdapter(new NumericWheelAdapter(minuter_int + 15, 59, "%02d"));
                            wv_minuter.setCurrentItem(0);
                        }

                    } else if (HourtimeChange(wv_hour.getCurrentItem()) == hour_int + 1 && minuter_int > 60 - 15) {
                        wv_minuter.setAdapter(new NumericWheelAdapter(15 - (60 - minuter_int), 59, "%02d"));
                        wv_minuter.setCurrentItem(Math.max(0, minueTime - (15 - (60 - minuter_int))));
                    } else {
                        wv_minuter.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
                        wv_minuter.setCurrentItem(minueTime);
                    }
                }

            }
        };

        OnWheelChangedListener minuterChangedListener = new OnWheelChangedListener() {

            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Only refreshes minueTime, so the hour listener and getTimeString see the minute
                // last picked.
                MinuterTimeChange(wv_minuter.getCurrentItem());

            }
        };
        // Attached after the start selection is in place; from here on the hour wheel drives the
        // minute wheel's range.
        wv_hour.addChangingListener(hourChangedListener);
        wv_minuter.addChangingListener(minuterChangedListener);

        //设置文本大小
        wv_minuter.TEXT_SIZE = 30;
        wv_hour.TEXT_SIZE = 30;

    }

    /**
     * Turns an hour index into the real hour by adding the adapter's first value, stores it in
     * realTime and returns it. Flag 1 adds 0 and flag 3 adds 12. Flags 2 and 4 add hour_int, plus
     * 1 when minuter_int is over 45. For example, flag 2 with limit 03:50 and index 2 gives 2 + 3
     * + 1 = 6.
     */
    public int HourtimeChange(int currentItem) {

        if (flag == 1) {
            // A limit hour of 0 pins the result to 0 whatever the index.
            if (hour_int == 0) {
                realTime = 0;
            } else {
                if (minuter_int < 15) {
                realTime = currentItem;
            } else {
                realTime = currentItem;
            }
            }
        } else if (flag == 2) {
            // A limit hour above 10 pins the result to 11, the top of this mode's hours.
            if (hour_int > 10) {
                realTime = 11;
            } else {
                if (minuter_int > 60 - 15) {
                    realTime = currentItem + hour_int + 1;
                } else {
                    realTime = currentItem + hour_int;
                }
            }
        } else if (flag == 3) {
            if (hour_int == 12) {
                realTime = 12;
            } else {
                if (minuter_int < 15) {
                realTime = currentItem + 12;
            } else {
                realTime = currentItem + 12;
            }
            }

        } else if (flag == 4) {
            // A limit hour above 22 pins the result to 23, the top of this mode's hours.
            if (hour_int > 22) {
                realTime = 23;
            } else {
                if (minuter_int > 60 - 15) {
                    realTime = currentItem + hour_int + 1;
                } else {
                    realTime = currentItem + hour_int;
                }
            }
        }

        return realTime;
    }

    /**
     * Turns a minute index into the real minute, stores it in minueTime and returns it. Only the
     * flag 2 and 4 minute adapters can start above 0, so only those flags add an offset, chosen
     * from the real hour found through HourtimeChange.
     */
    public int MinuterTimeChange(int currentItem) {

        if (flag == 1) {
            minueTime = currentItem;
        } else if (flag == 2) {

            if (HourtimeChange(wv_hour.getCurrentItem()) == hour_int) {
                // On the limit hour the range starts at minuter_int + 15: limit 03:20 with index 5
                // gives 40, and the result is capped at 59.
                minueTime = currentItem + minuter_int + 15;
                if (minueTime > 59) {
                    minueTime = 59;
                }
            } else if (HourtimeChange(wv_hour.getCurrentItem()) == hour_int + 1) {
                // The test "above 44" agrees with the adapter's start 15 - (60 - minuter_int),
                // since at 45 that start is 0. For example, limit 03:50 with index 3 on hour 4
                // gives 3 + 5 = 8.
                if (minuter_int > 60 - 15 - 1) {
                    minueTime = currentItem + (15 - (60 - minuter_int));
                } else {
                    minueTime = currentItem;
                }

            } else {
                minueTime = currentItem;
            }
        } else if (flag == 3) {
            minueTime = currentItem;
        } else if (flag == 4) {

            // Same offsets as flag 2, applied to the 12–23 hours.
            if (HourtimeChange(wv_hour.getCurrentItem()) == hour_int) {
                minueTime = currentItem + minuter_int + 15;
                if (minueTime > 59) {
                    minueTime = 59;
                }
            } else if (HourtimeChange(wv_hour.getCurrentItem()) == hour_int + 1) {
                if (minuter_int > 60 - 15 - 1) {
                    minueTime = currentItem + (15 - (60 - minuter_int));
                } else {
                    minueTime = currentItem;
                }
            } else {
                minueTime = currentItem;
            }
        }

        return minueTime;
    }

    /**
     * Reads both wheels into realTime and minueTime, and if that time lies outside the mode's
     * window, replaces both with the start time before formatting. The fallback overwrites the
     * fields, so later reads of them also see the start time.
     */
    public String getTimeString() {

        HourtimeChange(wv_hour.getCurrentItem());
        MinuterTimeChange(wv_minuter.getCurrentItem());
        if (flag == 1) {
            // Flag 1 rejects hours over 11 and hours past the limit hour. On the limit hour it
            // rejects every minute when the limit minute is under 15, and otherwise any minute
            // past minuter_int - 15: with limit 09:40, 09:25 passes and 09:30 falls back.
            if (realTime > 11) {
                realTime = myHour;
                minueTime = myMinuter;
            } else if (realTime > hour_int) {
                realTime = myHour;
                minueTime = myMinuter;
            } else {
                if (realTime == hour_int && minuter_int < 15) {
                    realTime = myHour;
                    minueTime = myMinuter;
                } else if (realTime == hour_int && minueTime > minuter_int - 15) {
                    realTime = myHour;
                    minueTime = myMinuter;
                }
            }
        } else if (flag == 2) {
            // Flag 2 mirrors this. It rejects the whole limit hour when minuter_int is over 44,
            // and otherwise minutes below minuter_int + 15: with limit 03:20, 03:35 passes and
            // 03:34 falls back.
            if (realTime > 11) {
                realTime = myHour;
                minueTime = myMinuter;
            } else if (realTime < hour_int) {
                realTime = myHour;
                minueTime = myMinuter;
            } else {
                if (realTime == hour_int && minuter_int > 44) {
                    realTime = myHour;
                    minueTime = myMinuter;
                } else if (realTime == hour_int && minueTime < minuter_int + 15) {
                    realTime = myHour;
                    minueTime = myMinuter;
                }
            }
        } else if (flag == 3) {
            // Flags 3 and 4 apply the same tests inside 12–23.
            if (realTime < 12 || realTime > 23) {
                realTime = myHour;
                minueTime = myMinuter;
            } else if (realTime > hour_int) {
                realTime = myHour;
                minueTime = myMinuter;
            } else {
                if (realTime == hour_int && minuter_int < 15) {
                    realTime = myHour;
                    minueTime = myMinuter;
                } else if (realTime == hour_int && minueTime > minuter_int - 15) {
                    realTime = myHour;
                    minueTime = myMinuter;
                }
            }
        } else if (flag == 4) {
            if (realTime < 12 || realTime > 23) {
                realTime = myHour;
                minueTime = myMinuter;
            } else if (realTime < hour_int) {
                realTime = myHour;
                minueTime = myMinuter;
            } else {
                if (realTime == hour_int && minuter_int > 44) {
                    realTime = myHour;
                    minueTime = myMinuter;
                } else if (realTime == hour_int && minueTime < minuter_int + 15) {
                    realTime = myHour;
                    minueTime = myMinuter;
                }
            }
        }

        // Each part is padded to two digits, so hour 7 and minute 5 give 07:05.
        String result = null;
        // 一位数的值前面补0

        if (realTime < 10) {

            result = "0" + realTime;
        } else {
            result = "" + realTime;
        }
        if (minueTime < 10) {

            result = result + ":" + "0" + minueTime;
        } else {
            result = result + ":" + minueTime;
        }
        return result;

    }

    /**
     * Takes a wheel index, not an hour; under flag 3, index 0 is hour 12.
     */
    public void setHour(int item) {

        wv_hour.setCurrentItem(item);

    }

    /**
     * Also an index; under flags 2 and 4 it can be an offset from a first minute above 0.
     */
    public void setMinute(int item) {
        wv_minuter.setCurrentItem(item);
    }

    /**
     * Returns the raw index; HourtimeChange or getTimeString gives the real hour.
     */
    public int getHour() {
        return wv_hour.getCurrentItem();
    }

    /**
     * Returns the raw index; MinuterTimeChange gives the real minute.
     */
    public int getMinuter() {
        return wv_minuter.getCurrentItem();
    }

}
