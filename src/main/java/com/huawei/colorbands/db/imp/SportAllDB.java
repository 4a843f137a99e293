/*
 * Runs sport database work on a shared executor and hands results back through a Handler to
 * listeners passed in by the caller. Each public method stores its listener in a field, submits a
 * Runnable, and that Runnable posts a Message whose what code picks the listener in handleMessage.
 * Inserts go through udpterSportList, which writes raw records, rebuilds each affected day
 * summary, then rebuilds month summaries from the day table. Because each listener lives in one
 * field, a second call to the same method before the first result arrives sends both results to
 * the second listener.
 */
package com.huawei.colorbands.db.imp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.huawei.colorbands.db.DBListener;
import com.huawei.colorbands.db.MyScheduledExecutorService;
import com.huawei.colorbands.db.abs.SportDayDB;
import com.huawei.colorbands.db.abs.SportInfoDB;
import com.huawei.colorbands.db.abs.SportMonthDB;
import com.huawei.colorbands.db.info.SportDayInfo;
import com.huawei.colorbands.db.info.SportInfo;
import com.huawei.colorbands.db.info.SportMonthInfo;
import com.huawei.colorbands.utils.DateConvertUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SportAllDB {
	private SportInfoDB sportDB;
	private DBListener<String> listener;
	private DBListener<String> singleListener;
	private DBListener<List<SportInfo>> infoDbListener;
	DBListener<List<SportInfo>> serverlistener;
	private DBListener<SportDayInfo> dayInfoListener;
	private DBListener<String> updaterListener;
	DBListener<String> serverInsertListener;

	private DBListener<List<SportDayInfo>> dayListener;
	private SportDayDB dayDB;
	private DBListener<List<SportMonthInfo>> monthListenerSet;	
	private DBListener<SportMonthInfo> monthListener;
	private String TAG = SportAllDB.class.getSimpleName();
	/**
	 * Message codes; each value must differ from the others, since handleMessage dispatches on the
	 * code alone.
	 */
	private final int INSERT_ALL = 2;
	private final int SELECET_SPORTINFO_LIST = 3;
	private final int SELECET_SPORTINFO_day = 4;
	private final int SELECET_SPORTDAY_DAYLIST = 5;
	private final int SELECET_SPORTMONT_LIST = 6;
	private final int SELECET_SPORT_DAYMONT = 7;
	private final int UPATER_DATA = 8;
	private final int INSERT_SINGLE = 9;
	private final int SELECET_UPLOAD = 10;
	private final int INSERT_SERVER_DATAS = 11;
	
	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
	 * this object; that thread must have a Looper, and every listener callback runs on it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case INSERT_ALL:
				// The same result string is placed in both halves of the text sent to the
				// listener.
				String result = msg.obj.toString();
				if (listener != null) {
					listener.restult("运动明细插入：" + result + "---运动时间轴-result: "
							+ result);
				}
				break;
			case SELECET_SPORTINFO_LIST:
				infoDbListener.restult((List<SportInfo>) msg.obj);
				break;
			case SELECET_SPORTINFO_day:
				dayInfoListener.restult((SportDayInfo) msg.obj);
				break;
			case SELECET_SPORTDAY_DAYLIST:
				dayListener.restult((List<SportDayInfo>) msg.obj);
				break;
			case SELECET_SPORTMONT_LIST:
				monthListenerSet.restult((List<SportMonthInfo>) msg.obj);
				break;
			case SELECET_SPORT_DAYMONT:
				monthListener.restult((SportMonthInfo) msg.obj);
				break;
			case UPATER_DATA:
				// Expects a Long in obj; the number is turned into a string for the listener.
				long updateResult = (Long) msg.obj;
				updaterListener.restult(updateResult + "");
				break;
			case INSERT_SINGLE:
				result = msg.obj.toString();
				if (singleListener != null) {
					singleListener.restult("运动单条明细插入：" + result
							+ "---运动时间轴-result: " + result);
				}
				break;
			case SELECET_UPLOAD:
				// The two server cases check their listener for null first, so a message with no
				// listener set is dropped.
				if (serverlistener!=null) {
					serverlistener.restult((List<SportInfo>)msg.obj);
				}
				break;
			case INSERT_SERVER_DATAS:
				if (serverInsertListener!=null) {
					serverInsertListener.restult((String)msg.obj);
				}
				break;
			default:
				break;
			}
		}

	};
	private static SportAllDB instance;
	private Context context;

	public SportAllDB(Context context) {
		this.context = context;
	}

	/**
	 * 
	 * Description 返回SportAllDB的单例
	 */
	public static synchronized SportAllDB getInstance(Context context) {

		// Only the first Context is kept; later calls return the same instance whatever Context
		// they pass.
		if (instance == null) {
			instance = new SportAllDB(context);
		}
		return instance;
	}

	/**
	 * 
	 * Description 插入数据对外暴露的接口
	 * 
	 * @param infos
	 * @param listener
	 */
	public synchronized void udpteSportSet(List<SportInfo> infos,
			DBListener<String> listener) {
		// The lock covers only storing the listener and queuing the task; the insert itself runs
		// later on the executor.
		this.listener = listener;
		MyScheduledExecutorService.getService().submit(
				new SportListThread(infos));
	}

	// 单条插入的接口
	public synchronized void udpteSingleSportSet(List<SportInfo> infos,
			DBListener<String> listener) {
		this.singleListener = listener;
		MyScheduledExecutorService.getService().submit(
				new SingleSportThread(infos));
	}

	/**
	 * 
	 * Description 查询日运动数据，结果通过监听返回
	 * 
	 * @param listener
	 */
	public synchronized void selectSportDayData(
			DBListener<List<SportDayInfo>> listener) {
		this.dayListener = listener;
		MyScheduledExecutorService.getService().submit(new dayThead());
	}

	class dayThead implements Runnable {

		@Override
		public void run() {
			List<SportDayInfo> selectSportDay = selectSportDay();
			Message msg = new Message();
			msg.what = SELECET_SPORTDAY_DAYLIST;
			msg.obj = selectSportDay;
			handler.sendMessage(msg);
		}

	}

	/**
	 * 
	 * Description 查询某月的运动数据
	 * 
	 * @param yyyyMM
	 */
	private synchronized SportMonthInfo selecetMonthSportDay(int yyyyMM) {
		dayDB = SportDayDB.getInstance(context);
		return dayDB.selecetMonthSportDay(yyyyMM);
	}

	public synchronized void selectSportMonthList(
			DBListener<List<SportMonthInfo>> listener) {

		this.monthListenerSet = listener;
		// Unlike the other queries, this task reads SportMonthDB directly without taking this
		// object's lock.
		MyScheduledExecutorService.getService().submit(new Runnable() {
			@Override
			public void run() {
				List<SportMonthInfo> selectSportMonthList = SportMonthDB
						.getInstance(context).selectSportMonthList();
				Message msg = new Message();
				msg.what = SELECET_SPORTMONT_LIST;
				msg.obj = selectSportMonthList;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Example with dayCount 1: a record time inside some day is formatted as that day's yyyyMMdd
	 * in the user's zone, parsed back to that day's local midnight in seconds, and the end is the
	 * midnight one day later, so the query spans one local day.
	 */
	private SportDayInfo selectSportData(long longime, int dayCount) {
		sportDB = SportInfoDB.getInstance(context);
		String time = DateConvertUtils.convertUTCToUser(longime * 1000L, "yyyyMMdd");
		long starTime = (DateConvertUtils.convertUserToUTCMill(time,
				"yyyyMMdd")) / 1000L;
		long endTime = (DateConvertUtils.convertUserToUTCMill(
				DateConvertUtils.getNextOrPreDay(Integer.parseInt(time),
						dayCount), "yyyyMMdd")) / 1000L;
		return sportDB.getSportDayInfo((int) starTime, (int) endTime);
	}

	/**
	 * 
	 * Description 插入运动明细，并将统计结果更新至 sportday和sportmonth的数据库，返回结果字符串
	 * 
	 * @param infos
	 * @return
	 */
	private synchronized String udpterSportList(List<SportInfo> infos, boolean upload) {
		// Empty or null input returns this message without touching any table, and the caller
		// still receives it through the listener.
		if (infos == null || infos.size() == 0) {
			return "infos is null";
		}
		// 插入数据
		sportDB = SportInfoDB.getInstance(context);
		// Each returned time is used below to rebuild the summary of the local day that contains
		// it.
		Set<Long> timeSet = sportDB.insertSportData(infos, upload);

		dayDB = SportDayDB.getInstance(context);
		List<SportDayInfo> dayInfos = new ArrayList<SportDayInfo>();
		// 遍历set集合，插入更新SportDay表数据
		for (Long time : timeSet) {
			SportDayInfo dayData = selectSportData(time, 1);
			if (dayData != null) {
				dayInfos.add(dayData);
			}
		}
		// Day rows must be written before the month loop, because selecetMonthSportDay reads month
		// data from the day table; each value in the returned set is passed on as its yyyyMM
		// argument.
		Set<Integer> daySet = dayDB.udapterSportDay(dayInfos);
		// 遍历daySet,插入更新SportMonth表数据
		SportMonthDB monthDB = SportMonthDB.getInstance(context);
		List<SportMonthInfo> monthInfos = new ArrayList<SportMonthInfo>();
		for (Integer day : daySet) {
			SportMonthInfo monthData = selecetMonthSportDay(day);
			if (monthData != null) {
				monthInfos.add(monthData);
			}
		}
		return "spotDay=" + monthDB.udapterMonth(monthInfos);

	}

	private synchronized List<SportDayInfo> selectSportDay() {
		dayDB = SportDayDB.getInstance(context);
		return dayDB.selectSportDayData();

	}

	class SportListThread implements Runnable {
		private List<SportInfo> infos;

		public SportListThread(List<SportInfo> infos) {
			this.infos = infos;
		}

		@Override
		public void run() {
			// udpterSportList and the other synchronized helpers share this instance's lock, so
			// queued tasks run their database steps one at a time.
			String result = udpterSportList(infos, false);
			Message msg = new Message();
			msg.what = INSERT_ALL;
			msg.obj = result;
			handler.sendMessage(msg);
		}

	}

	class SingleSportThread implements Runnable {
		private List<SportInfo> infos;

		public SingleSportThread(List<SportInfo> infos) {
			this.infos = infos;
		}

		@Override
		public void run() {
			// Same work as SportListThread with upload false; only the message code differs, and
			// with it the listener that gets the result.
			String result = udpterSportList(infos, false);
			Message msg = new Message();
			msg.what = INSERT_SINGLE;
			msg.obj = result;
			handler.sendMessage(msg);
		}

	}

}
