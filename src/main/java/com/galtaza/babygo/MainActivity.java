/*
 * Hosts the main screen: a sliding drawer whose menu is the device list, a top bar driven by
 * TopBarManager, and eight fragments shown one at a time. onCreate wires the four bottom radio
 * buttons, starts the shared ConnectionManager, registers for login and settings callbacks, logs
 * in, and on first launch lays a guide over the screen. Radio taps reach showTab through
 * onCheckedChanged, and clicks inside settings pages reach onSettingCheckedChanged; both set the
 * top bar's title, icon and back target. Network callbacks track the bound serial, send the push
 * id and keep the last location on the application object.
 */
package com.galtaza.babygo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.app.core.util.ByteUtils;
import com.app.util.AppUtils;
import com.b.c.api.ConnectionManager;
import com.b.c.api.LoginClient;
import com.b.c.api.LoginListener;
import com.b.c.api.Transport;
import com.app.device.model.CalorieStats;
import com.app.device.model.CommandHeader;
import com.app.device.model.LocationRecord;
import com.app.device.model.StatusFrame;
import com.b.c.net.NetworkHolder;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own radio listener, LoginListener and Transport; the empty overrides below are
 * callbacks it receives but ignores.
 */
public class MainActivity extends FragmentActivity implements CompoundButton.OnCheckedChangeListener, LoginListener, Transport {

	/**
	 * Slots fixed in onCreate: 0 radar, 1 map, 2 health, 3 settings, 4 health detail, 5 device
	 * settings, 6 about, 7 message settings. Every page switch hides all eight and then shows one,
	 * so any new slot must be added to each hide chain.
	 */
	private BaseFragment[] fragments;
	private FragmentManager fragmentManager;
	/**
	 * Replaced on every switch, because a FragmentTransaction can be committed only once.
	 */
	private FragmentTransaction transaction;
	boolean firstBackPress = false;
	boolean resetDisabled = false;
	private ScheduledFuture exitFuture;
    /**
     * Static, so one scheduler thread is shared by every instance of this activity; tasks on it
     * run off the UI thread.
     */
    private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    
  private ConnectionManager sdkManager = null;
  private LoginClient client = null;

  Runnable sessionRunnable = new HostCheckTask(this);

  @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		
		DeviceManager.getInstance().setContext(this);
		
		DeviceListView listView = new DeviceListView(this); 
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		// The device list is both the drawer's menu and its menu-change listener; main_body is
		// inflated without a parent and handed to the drawer as the primary pane.
		final DrawerScrollView drawerScrollView = (DrawerScrollView) findViewById(R.id.slidingLayout);
		drawerScrollView.setMenu(listView.getView());
		final View mainView = layoutInflater.inflate(R.layout.main_body, null);
		drawerScrollView.setPrimary(mainView);
		drawerScrollView.setOnMenuChangedListener(listView);
		
		((RadioButton)findViewById(R.id.radar_button)).setOnCheckedChangeListener(this);
		((RadioButton)findViewById(R.id.map_button)).setOnCheckedChangeListener(this);
		((RadioButton)findViewById(R.id.healthy_button)).setOnCheckedChangeListener(this);
		((RadioButton)findViewById(R.id.setting_button)).setOnCheckedChangeListener(this);
		// TopBarManager is a singleton holding the bar, the drawer and the list callback; the page
		// switches below use it to close, lock or unlock the drawer.
		TopBarManager.getInstance().bindViews(findViewById(R.id.top_action_bar), getSupportFragmentManager());
		TopBarManager.getInstance().setDrawer(drawerScrollView);
		TopBarManager.getInstance().setDrawerCallback(listView);
		
		// The lookups find fragments declared in the layouts inflated above, so they must follow
		// that inflation; each cast requires a BaseFragment.
		fragments = new BaseFragment[8];
		fragmentManager = getSupportFragmentManager();
		fragments[0] = (BaseFragment) fragmentManager.findFragmentById(R.id.fragement_radar);	
		fragments[1] = (BaseFragment) fragmentManager.findFragmentById(R.id.fragement_map);
		fragments[2] = (BaseFragment) fragmentManager.findFragmentById(R.id.fragement_health);
		fragments[3] = (BaseFragment) fragmentManager.findFragmentById(R.id.fragement_setting);
		fragments[4] = (BaseFragment) fragmentManager.findFragmentById(R.id.fragement_healthdetail);
		fragments[5] = (BaseFragment) fragmentManager.findFragmentById(R.id.fragement_devicesetting);
		fragments[6] = (BaseFragment) fragmentManager.findFragmentById(R.id.fragement_about);
		fragments[7] = (BaseFragment) fragmentManager.findFragmentById(R.id.fragement_msgsetting);
		transaction = fragmentManager.beginTransaction().hide(fragments[0]).hide(fragments[1]).hide(fragments[2]).hide(fragments[3])
		.hide(fragments[4]).hide(fragments[5]).hide(fragments[6]).hide(fragments[7]) ;
		transaction.show(fragments[0]).commit();
		TopBarManager.getInstance().setTitle(R.string.radar_txt);
		TopBarManager.getInstance().setActionIcon(R.drawable.top_bar_device2x);
		TopBarManager.getInstance().setActionListener(new MainClickListener(this));
		
		// NetworkHolder.instance is the shared ConnectionManager; it is started with the
		// application context, and the login client and settings channel are taken from it
		// afterwards.
		sdkManager = NetworkHolder.instance;
        sdkManager.start(getApplicationContext());
        client = sdkManager.getLoginClient();
        client.addListener(this);
        sdkManager.getSettings().addListener(this);
        ((BabygoApplication)getApplication()).worker.start();
		
        new Thread(sessionRunnable).start();
        // 登陆会话服务器
        if (client != null) {
        	// The server list is a setting ("server_list" in MyPrefsFile); empty means the given address.
        	String loginHost = AppUtils.readPref(this, "server_list");
        	// length() is called without a null check, so readPref must return a string even when
        	// the setting is absent; an empty value selects the fixed host and port.
        	if (loginHost.length() <= 0) {
        		loginHost = "203.0.113.10:2810";
        	}
        	// The outcome arrives in onLogin, which asks the settings channel to rebind when it
        	// gets 0.
        	String userId = AuthManager.getInstance().getUserId();
        	String password = "<password>";
        	String clientId = "usernick_android";
	        client.login(loginHost, userId, password, clientId);
        }

        // 第一次打开App显示引导页
        SharedPreferences setting = getSharedPreferences("babygo_sharedpreferences", MODE_PRIVATE);
        // An absent key reads as true, so a fresh install counts as first launch. The flag is
        // committed as false before the guide is added, so the guide appears once even if the app
        // dies while it shows.
        boolean isFirstIn = setting.getBoolean("babygo_isFirstIn", true);
        if (isFirstIn) {
         	// save flag to false
          SharedPreferences.Editor editor = setting.edit();
          editor.putBoolean("babygo_isFirstIn", false);
          editor.commit();
          // append guide view
          ViewGroup mainRootView = (ViewGroup) findViewById(R.id.main_rootView);
          LayoutInflater inflater = LayoutInflater.from(this);
          View guidView = inflater.inflate(R.layout.guid_lead, null);
          // The guide is added on top of main_rootView; the click listener and the timed task both
          // get that parent, and the tag marks the guide view within it.
          guidView.setTag("guid_lead");
          guidView.setOnClickListener(new GuideDismissListener(this, mainRootView));
          mainRootView.addView(guidView);
          // schedule task
          Handler guideHandler = new Handler();
          GuideRemoveTask removeGuideTask = new GuideRemoveTask(this, mainRootView);
          // A Handler made on the UI thread posts to the main looper, so the timed task runs on
          // the UI thread 6000 ms later.
          guideHandler.postDelayed(removeGuideTask, 6000L/*displaying duration: 6s*/);
        }
    }

  @Override
  protected void onDestroy() {
  	super.onDestroy();
  	
    client.removeListener(this);
    sdkManager.getSettings().removeListener(this);
  }
	
	/**
	 * Shows slot 3 and locks the drawer; showTab unlocks it on the next tab switch.
	 * setActionIcon(0) passes no icon resource. Also reached when a confirm button in message or
	 * device settings is pressed.
	 */
	private void showSettingPage() {
		TopBarManager.getInstance().closeDrawer();
		transaction = fragmentManager.beginTransaction().hide(fragments[0]).hide(fragments[1]).hide(fragments[2]).hide(fragments[3])
		.hide(fragments[4]).hide(fragments[5]).hide(fragments[6]).hide(fragments[7]);
		transaction.show(fragments[3]).commit();
		TopBarManager.getInstance().setTitle(R.string.setting_txt);
		TopBarManager.getInstance().reset();
		TopBarManager.getInstance().setActionIcon(0);
		TopBarManager.getInstance().lockDrawer();
	}
  
	/**
	 * index is a radio button view id, not a slot number. Any other id builds the hide-all
	 * transaction but never commits it, so the visible page stays as it was while the drawer still
	 * closes. refresh runs right after commit, which only schedules the transaction.
	 */
	public final void showTab(int index) {
		TopBarManager.getInstance().unlockDrawer();
		
		TopBarManager.getInstance().setTargetIndex(0);
		transaction = fragmentManager.beginTransaction().hide(fragments[0]).hide(fragments[1]).hide(fragments[2]).hide(fragments[3])
		.hide(fragments[4]).hide(fragments[5]).hide(fragments[6]).hide(fragments[7]);
		switch(index) {
			case R.id.radar_button:
				transaction.show(fragments[0]).commit();
				fragments[0].refresh();
				TopBarManager.getInstance().setTitle(R.string.radar_txt);
				TopBarManager.getInstance().setActionIcon(R.drawable.top_bar_device2x);
				break;
			case R.id.map_button:
				transaction.show(fragments[1]).commit();
				fragments[1].refresh();
				TopBarManager.getInstance().setTitle(R.string.map_txt);
				TopBarManager.getInstance().setActionIcon(R.drawable.top_bar_device2x);
				break;
			case R.id.healthy_button:	
				transaction.show(fragments[2]).commit();
				fragments[2].refresh();
				TopBarManager.getInstance().setTitle(R.string.health_txt);
				TopBarManager.getInstance().setActionIcon(R.drawable.top_bar_device2x);
				break;
			case R.id.setting_button:
				showSettingPage();
				break;
			default:
				break;
		}
		
		TopBarManager.getInstance().closeDrawer();
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only a checked button switches the page; a button losing its check just turns grey (132,
		// 132, 132) and closes the drawer.
		if(isChecked) {
			buttonView.setTextColor(Color.WHITE);
			showTab(buttonView.getId());
		} else {
			TopBarManager.getInstance().closeDrawer();
			buttonView.setTextColor(Color.rgb(132, 132, 132));
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are dropped. Codes 241, 242 and 243 go to the
		// device-settings fragment in slot 5; the cast fails if slot 5 holds another type.
		if (resultCode == RESULT_OK) {
			if (requestCode == DeviceListView.requestCode && data != null && data.getExtras() != null) {
				// scan results are not handled here
			} else if (requestCode == 241 || requestCode ==  242 || requestCode == 243) {
				DeviceSettingFragment deviceSetting = (DeviceSettingFragment)fragments[5];
				deviceSetting.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
	/**
	 * Reached by view id from views inside fragments, such as MsgSettingFragment's confirm button.
	 * The back target is cleared, then set to the radio id a back arrow returns to: setting_button
	 * for device, about and message settings, healthy_button for health detail. The two confirm
	 * ids go to showSettingPage, which commits its own transaction; an unmatched id commits
	 * nothing and leaves the page unchanged.
	 */
	public void onSettingCheckedChanged(View view) {
		transaction = fragmentManager.beginTransaction().hide(fragments[0]).hide(fragments[1]).hide(fragments[2]).hide(fragments[3])
		.hide(fragments[4]).hide(fragments[5]).hide(fragments[6]).hide(fragments[7]);
		TopBarManager.getInstance().setTargetIndex(0);
		if(view.getId() == R.id.setting_device) {
			transaction.show(fragments[5]).commit();
			fragments[5].refresh();
			TopBarManager.getInstance().setTitle(R.string.setting_device);
			TopBarManager.getInstance().setActionIcon(R.drawable.top_bar_arrow2x);
			TopBarManager.getInstance().setTargetIndex(R.id.setting_button);
		} else if(view.getId() == R.id.setting_about) {
			transaction.show(fragments[6]).commit();
			TopBarManager.getInstance().setTitle(R.string.setting_about);
			TopBarManager.getInstance().setActionIcon(R.drawable.top_bar_arrow2x);
			TopBarManager.getInstance().setTargetIndex(R.id.setting_button);
		} else if(view.getId() == R.id.setting_message) {
			transaction.show(fragments[7]).commit();
			TopBarManager.getInstance().setTitle(R.string.setting_message);
			TopBarManager.getInstance().setActionIcon(R.drawable.top_bar_arrow2x);
			TopBarManager.getInstance().setTargetIndex(R.id.setting_button);
		} else if(view.getId() == R.id.health_details_image) {
			transaction.show(fragments[4]).commit();
			fragments[4].refresh();
			TopBarManager.getInstance().setTitle(R.string.health_txt);
			TopBarManager.getInstance().setActionIcon(R.drawable.top_bar_arrow2x);
			TopBarManager.getInstance().setTargetIndex(R.id.healthy_button);
		} 
		else if(view.getId() == R.id.setting_msg_confirm || view.getId() == R.id.setting_device_confirm) {
			showSettingPage();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Two-press exit. The first press shows a toast and, unless resetDisabled is set, schedules
		// MainInitTask after 2000 ms. A press while firstBackPress is still true ends the process.
		// super is not called for back, so the first press never finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if(!firstBackPress) {
				firstBackPress = true;
				ToastUtil.showToast(this, "再按一次退出程序");
				if (!resetDisabled) {
					MainInitTask initTask = new MainInitTask(this);
					exitFuture = executor.schedule(initTask, /*initial delay*/2000L, /*time unit*/TimeUnit.MILLISECONDS);
				}
		    } else {
		    	// System.exit ends the whole process, so the worker and session threads started in
		    	// onCreate stop with it.
		    	finish();
		        System.exit(0);
		    }
			return false;
		} else if (exitFuture != null && !exitFuture.isCancelled()) {
			// Reached by any other key while a scheduled task exists. cancel returns false once
			// the task has run; after a successful cancel isCancelled is true, so later keys skip
			// this branch until a back press schedules a new task.
			try {
				// The reset task is cancelled, so its reset of the first press is done here.
				if (exitFuture.cancel(true)) {
					firstBackPress = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Run by MainInitTask 2 s after the first back press: the next press counts as a first press
	 * again.
	 */
	final void clearFirstBackPress() {
		firstBackPress = false;
	}

	/**
	 * Run by MainInitTask after clearFirstBackPress: later first presses schedule no further task.
	 */
	final void disableBackPressReset() {
		resetDisabled = true;
	}

	// 结果回调函数
	@Override
	public final void onSettingsNotice(CommandHeader cmd) {
	}
	
	@Override
	public final void onBindRequest(String serial) {
	}
	
	/**
	 * A successful bind (result 0) carries the tracker's serial. The push id goes out once per
	 * serial change, and because boundSerial starts empty, the first bind triggers it. If no push
	 * user id is stored, the serial is still recorded and nothing is sent for it later.
	 */
	@Override
	public final void onBindResult(int result, String serial, String nickname) {
		if (result == 0) {
			if (!boundSerial.equals(serial)) {
				String userId = BindPrefs.getBindUserId(getApplicationContext());
				if (userId != null) {					
					sdkManager.getSettings().sendPushId("<android:" + userId);
				}
				boundSerial = serial;
			}
		}
	}

	/**
	 * Only reports the address in a toast and dismisses ToastUtil's dialog; no reconnection is
	 * attempted here.
	 */
	@Override
	public final void onRedirect(String ip) {
		ToastUtil.showToast(this, "OnVersionError " + ip);
		ToastUtil.dismissDialog();
	}
	
	@Override
	public void onLogin(int ret) {
		// Any ret other than 0 is ignored, so a failed login is not retried here.
		if (ret == 0) {
			sdkManager.getSettings().rebind();
		}
	}
	
	private String boundSerial = "";
	@Override
	public final void onDeviceData(int kind, CalorieStats stats) {
	}

	@Override
	public final void onSettingsReply(CommandHeader header) {
	}
	
	// 实时定位结果回调函数，原始坐标单位为1/30000分，换算成度
	@Override
	public final void onLocation(LocationRecord location) {
		// Both coordinates arrive big-endian. For example, 71,910,000 / 30000 = 2397 minutes, and
		// 2397 / 60 = 39.95 degrees.
		double x = ByteUtils.reverseInt(location.latitude) / 30000.0;
		double y = ByteUtils.reverseInt(location.longitude) / 30000.0;
		// Stored on the application object, which outlives this activity; hasLocation is set
		// before the coordinates.
		BabygoApplication app = (BabygoApplication)getApplication();
		app.hasLocation = true;
		app.latitude = x / 60.0;
		app.longitude = y / 60.0;
	}
	
	@Override
	public final void onStatus(StatusFrame status) {
	}
	
}
