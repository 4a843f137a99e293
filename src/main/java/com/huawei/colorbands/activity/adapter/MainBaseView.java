/*
 * Generic base for the main screen's header views. It holds the context, a click listener and a
 * view type string, plus a day's start and end as epoch seconds. initView and refreshHeadDate are
 * empty hooks here.
 */
package com.huawei.colorbands.activity.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.huawei.colorbands.view.CircleProgressBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class MainBaseView <T>{
	public static final String SLEEP_TYPE = "sleepType";
	public static final String STEP_TYPE = "stepType";
	public static final String UV_TYPE = "uvType";
	public boolean isChange = false;
	public int changeCount = 0;
	Context context;
	OnMainViewClickListener listener;
	View view;
	MainBaseView<T>.ViewHolder viewHolder;
	public int endTime;
	public int startTime;
	private String viewType;


	public MainBaseView(Context context,OnMainViewClickListener listener, String viewType) {
		this.listener = listener;
		this.context = context;
		this.viewType = viewType;
	}

	abstract class ViewHolder{
		CircleProgressBar circleProgressBar;
		RelativeLayout circleProgressLayout;
		View mainBgLayout;
		abstract void initView(View mview);
	}

	public interface OnMainViewClickListener{
		void onWheelClick();
	}

	/**
	 * Counts true calls only; isChange becomes true on the first one and is never reset here, and
	 * false calls change nothing.
	 */
	protected void setChange(boolean change){
		if(change){
			++changeCount;
			if(changeCount==1){
				isChange = change;
			}
		}
	}
	protected String getViewType(){
		return viewType;
	}

	protected View getHeadView(){
		return view;
	}

	protected void initView(){

	}

	public void refreshHeadDate(boolean active,T entity){

	}

	/**
	 * tim should be a yyyy-MM-dd string; startTime and endTime become the day's first and last
	 * second in the default time zone.
	 */
	public void getStartAndEndTime(String tim){
		String date = tim+" 00:00:00 ";
		String date2 = tim+" 23:59:59 ";
		startTime = DataFormat(date);
		endTime = DataFormat(date2);
	}


	/**
	 * parse reads from the start of the string and ignores the trailing space; on a ParseException
	 * the result is 0, and the seconds value is cast to int.
	 */
	public int DataFormat(String stringdate){
		SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		long millis = 0;
		int seconds = 0;
		try {
			millis = formatter.parse(stringdate).getTime();
			seconds = (int)(millis/1000);
		}
		catch (ParseException e) {
			e.printStackTrace();
		}
		return seconds;
	}
}
