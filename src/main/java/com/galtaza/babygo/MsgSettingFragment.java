/*
 * Message-settings page with low-battery and out-of-range switches. Confirm first sends
 * MainActivity back to the settings page, then sends a settings command; replies arriving in
 * onSettingsNotice set the low-battery switch from bit 0.
 */
package com.galtaza.babygo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.app.device.model.CommandHeader;
import com.b.c.net.NetworkHolder;

public class MsgSettingFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	
	private SwitchButton lowBatterySwitch;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.msgsetting, container, false);
		this.lowBatterySwitch = (SwitchButton) layout.findViewById(R.id.setting_msg_lowbattery);
		lowBatterySwitch.setOnCheckedChangeListener(this);
		SwitchButton outofrangeSwitch = (SwitchButton) layout.findViewById(R.id.setting_msg_outofrange);
		outofrangeSwitch.setOnCheckedChangeListener(this);
		View confirmView = layout.findViewById(R.id.setting_msg_confirm);
		confirmView.setOnClickListener(this);
		
		// 订阅回调
		NetworkHolder.instance.getSettings().addListener(this);
		
		return layout;
	}
	
	@Override
	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if(id == R.id.setting_msg_confirm) {
			// 设置信息开关	
			MainActivity mainActivity = (MainActivity)(getActivity());  
			// The cast requires the host activity to be MainActivity; onSettingCheckedChanged
			// matches setting_msg_confirm and shows the settings page.
			mainActivity.onSettingCheckedChanged(v);
			// 发送设置
			CommandHeader cmd = new CommandHeader();
			cmd.subType = 0;
			// commandType is OR'd, so the switch on sets bit 0 over whatever value CommandHeader
			// starts with, and the switch off leaves that value.
			if (lowBatterySwitch.isChecked()) {
				cmd.commandType |= 1;
			} 
			NetworkHolder.instance.getSettings().sendSettings(cmd);
		}
	}
	
	@Override
	public final void onSettingsNotice(CommandHeader cmd) {
		byte commandType = cmd.commandType;
		// Bit 0 of the reply sets the low-battery switch. setChecked fires onCheckedChanged, which
		// does nothing.
		boolean powerOn = (commandType & 0x1) == 0x1;
		lowBatterySwitch.setChecked(powerOn);
	}
}
