/*
 * Hosts the main screen in a drawer layout, with left and right side fragments as drawers, and
 * relays events between them. MainFragment's static setters receive this activity's listeners,
 * which forward connection state, service binding, battery power and band version to the side
 * fragments. Button clicks and MainFragment's edge callbacks toggle the drawers, and the static
 * drawer and main-fragment fields let showMainView reset the screen from elsewhere. onDestroy
 * unregisters the home-key receiver, flags BandService as disconnected, stops it and clears the
 * step notification.
 */
package com.huawei.colorbands.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zenvaza.baseadpter.XwConnection;
import com.zenvaza.baseadpter.provider.IBandVersionCallBack;
import com.zenvaza.baseadpter.provider.IDevicePowerCallBack;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.huawei.colorbands.R;
import com.huawei.colorbands.activity.fragment.LeftFragment;
import com.huawei.colorbands.activity.fragment.MainFragment;
import com.huawei.colorbands.activity.fragment.RightFragment;
import com.huawei.colorbands.notification.PushMessageUtils;
import com.huawei.colorbands.receiver.HomeKeyReceiver;
import com.huawei.colorbands.service.BandService;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity{
	private static String TAG ="MainActivity";
	Context context ;
	LeftFragment leftFragment = null;
	RightFragment rightFragment = null;
	/**
	 * Static so showMainView can reach the drawer without an instance; these hold whatever the
	 * latest onCreate assigned.
	 */
	private static DrawerLayout mDrawerLayout;
	private static FrameLayout leftmenu;
	private static FrameLayout rightMenu;
	static MainFragment mainFragment;
	HomeKeyReceiver homeKeyReceiver;
	private final String[] PERMISSION = new String[]{
			Manifest.permission.READ_PHONE_STATE,};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);
		context = this;
		requestPermission(PERMISSION);//MainActivity一启动申请权限：读取手机信息
		// The listeners are registered before initDrawerView creates the fragments, and they
		// null-check the side fragments, which are assigned only there.
		MainFragment.setOnConnectStateChangeListener(onConnectStateChangeListener);
		MainFragment.setOnDecivePowerCallBack(iDevicePowerCallBack);
		MainFragment.setOnBandVersionCallBack(iBandVersionCallBack);
		
		initDrawerView();
		//是否设置了个人信息，设置了以后表明用户已经登录了
		if(SharedPreferencesUtils.getSharedStringData(this, SharedPreferencesUtils.USERID)
				!= null)
			SharedPreferencesUtils.setSharedBooleanData(this, SharedPreferencesUtils.IS_JUMP_PERSONALINFOSET_ACTIVITY, true);

		homeKeyReceiver = new HomeKeyReceiver();
		// ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when the home key is pressed or system dialogs
		// close; the receiver stays registered until onDestroy.
		registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

	}

	@Override
	public void baseHandler(Message msg) {
	}

	private void requestPermission(String[] permission) {
		List<String> permissionsList = new ArrayList<String>();
		for(int i=0;i<permission.length;i++){
			if (ContextCompat.checkSelfPermission(context, permission[i]) != PackageManager.PERMISSION_GRANTED) {
				//android6.0需要动态获取权限
				permissionsList.add(permission[i]);
			}
		}
		// Only ungranted permissions reach the system prompt, under request code 1.
		if(!permissionsList.isEmpty()){
			String []strs = new String[permissionsList.size()];
			strs = permissionsList.toArray(strs);
			ActivityCompat.requestPermissions(this,strs,1);
		}
	}


	IBandVersionCallBack iBandVersionCallBack = new IBandVersionCallBack() {
		@Override
		public void onBandVersionCallBack(String bandVersion) {
			if(leftFragment != null){
				leftFragment.onBandVersionCallBack(bandVersion);
			}
		}
	};
	IDevicePowerCallBack iDevicePowerCallBack =new IDevicePowerCallBack() {
		@Override
		public void onDevicePowerReceived(int power, boolean isCharging) {
			if(leftFragment != null){
				leftFragment.onDevicePowerCallBack(power,isCharging);
			}
		}
	};

	boolean  isHadConnected = false;
	MainFragment.IOnConnectStateChangeListener onConnectStateChangeListener = new MainFragment.IOnConnectStateChangeListener() {
		@Override
		public void OnConnectStateChangeListener(int connectState) {
			if (leftFragment!=null){
				leftFragment.onBtDeviceConnectionStateChanged(connectState);
			}
			if(rightFragment != null){
				rightFragment.onBtDeviceConnectionStateChanged(connectState);
			}
			// isHadConnected becomes true on the first connected state and is not cleared anywhere
			// in this class.
			if (connectState == XwConnection.STATE_CONNECTED){
				isHadConnected = true;
			}
		}

		@Override
		public void OnBindSuccessful(BandService.BandServiceBinder service, ServiceConnection connection) {
			// One try covers both calls, so an exception from the left fragment also skips the
			// right one; the right fragment receives only the binder, not the connection.
			try {
				if (leftFragment!= null)
					leftFragment.onServiceBindSuccess(service, connection);
				if(rightFragment!=null)
					rightFragment.onServiceBindSuccess(service);
			} catch (Exception e) {
			}
		}	
	};
	@Override
	protected void onDestroy() {
		// Unregistering throws if the receiver is no longer registered; the exception is swallowed
		// so the rest of teardown still runs.
		if(homeKeyReceiver != null) {
			try {
				unregisterReceiver(homeKeyReceiver);
			} catch (Exception e) {
			}
		}
		try {
			// isDisconnect is set before stopService, so it is already true when the service is
			// told to stop.
			BandService.isDisconnect = true;
			Intent intent = new Intent(this, BandService.class);
			stopService(intent);
		} catch (Exception e) {
		}
		//强制取消该推送
		PushMessageUtils.getInstance(this).cleanStepNotify();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferencesUtils.setSharedBooleanData(this, SharedPreferencesUtils.IS_START_NOTIFY,false);
	}

	private void initDrawerView() {
		mDrawerLayout = (DrawerLayout)findViewById(R.id.main_content_drawer_layout);
		leftmenu =  (FrameLayout)findViewById(R.id.left_frame);
		rightMenu = (FrameLayout)findViewById(R.id.right_frame);
		mainFragment = new MainFragment();
		// Each fragment gets its own transaction; commit only schedules the change, so the
		// fragments are not yet attached when this method returns.
		getFragmentManager().beginTransaction().replace(R.id.main_frame, mainFragment).commit();
		leftFragment = new LeftFragment();
		getFragmentManager().beginTransaction().replace(R.id.left_frame, leftFragment).commit();		
		rightFragment = new RightFragment();
		getFragmentManager().beginTransaction().replace(R.id.right_frame, rightFragment).commit();

		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerStateChanged(int newState) {

			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {

			}

			@Override
			public void onDrawerOpened(View drawerView) {
				// Only the right drawer opening asks rightFragment to check for a new version.
				if ((drawerView != null)
						&& (drawerView.getId() == R.id.right_frame)
						&& (rightFragment != null)) {
					rightFragment.onNewVersionUpdate();
				}
			}

			@Override
			public void onDrawerClosed(View drawerView) {

			}
		});

		// MainFragment's edge callbacks each toggle the drawer on their side, the same way the
		// toolbar buttons below do.
		mainFragment.setOnMainPageChangeListener(new MainFragment.OnMainPageChangeListener() {

			@Override
			public void onRightMost() {
				if(mDrawerLayout.isDrawerOpen(rightMenu)) {
					mDrawerLayout.closeDrawer(Gravity.END);
				} else {
					mDrawerLayout.openDrawer(Gravity.END);
				}
			}

			@Override
			public void onLeftMost() {
				if(mDrawerLayout.isDrawerOpen(leftmenu)){
					mDrawerLayout.closeDrawer(Gravity.START);
				}else{
					mDrawerLayout.openDrawer(Gravity.START);
				}
			}

		});
	}


	public void onViewClick(View v){
		// Every click is passed to both side fragments, when present, before the drawer buttons
		// are handled here, so each fragment must ignore ids it does not own.
		if(leftFragment != null){
			leftFragment.onViewClick(v);
		}
		if(rightFragment != null){
			rightFragment.onViewClick(v);
		}
		switch (v.getId()) {
			case R.id.main_setting_btn:{
				if(mDrawerLayout.isDrawerOpen(leftmenu)){
					mDrawerLayout.closeDrawer(Gravity.START);
				}else{
					mDrawerLayout.openDrawer(Gravity.START);
				}
				break;
			}
			case R.id.main_personal_btn:{
				if(mDrawerLayout.isDrawerOpen(rightMenu)) {
					mDrawerLayout.closeDrawer(Gravity.END);
				} else {
					mDrawerLayout.openDrawer(Gravity.END);
				}
				break;
			}
		}
	}

	public static void showMainView(boolean isNeedFinish) {
		if(mDrawerLayout!=null)
			mDrawerLayout.closeDrawers();
		if(mainFragment!=null){
			// Resets the main fragment by ending its refresh, removing callback 0 and dropping its
			// service binding.
			mainFragment.CloseRefreshing(6);
			mainFragment.removeCallBack(0);
			mainFragment.removeBind();
		}
	}

	@Override
	public void onBackPressed() {
		if(mainFragment != null){
			// A true result from the main fragment lets the default back handling run; otherwise
			// the app goes to the home screen while staying alive, and IS_GO_BACKGROUND is
			// recorded.
			if(mainFragment.onBackPressed()){
				super.onBackPressed();
			}else{
				Intent home = new Intent(Intent.ACTION_MAIN);
				home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				home.addCategory(Intent.CATEGORY_HOME);
				context.startActivity(home);
				SharedPreferencesUtils.setSharedBooleanData(context, SharedPreferencesUtils.IS_GO_BACKGROUND, true);
			}
		}else{
			super.onBackPressed();
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void bindService() {
	}
}
