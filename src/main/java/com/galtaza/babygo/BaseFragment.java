/*
 * Base for fragments, giving each an empty Transport implementation and a refresh hook. Its only
 * lifecycle step removes the fragment from the settings listeners in onDestroy, so a subclass that
 * registers itself is unregistered there.
 */
package com.galtaza.babygo;

import android.support.v4.app.Fragment;

import com.b.c.api.Transport;
import com.app.device.model.CalorieStats;
import com.app.device.model.CommandHeader;
import com.app.device.model.LocationRecord;
import com.app.device.model.StatusFrame;
import com.b.c.net.NetworkHolder;

/**
 * A no-op Transport, so fragments can register with the network holder and override only the
 * callbacks they need. onSettingsReply is final.
 */
public class BaseFragment extends Fragment implements Transport {
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    NetworkHolder.instance.getSettings().removeListener(this);
	}
	/**
	 * Does nothing here; a hook for subclasses to reload their content.
	 */
	public void refresh() {
		
	}
	@Override
	public void onBindRequest(String serial) {
		
	}
    @Override
    public final void onSettingsReply(CommandHeader cmd) {
    }

    /**
     * Unlike onSettingsReply, this one can be overridden.
     */
    @Override
    public void onSettingsNotice(CommandHeader cmd) {
    }
	@Override
	public void onDeviceData(int what, CalorieStats cal) {
		
	}
	@Override
	public void onBindResult(int code, String serial, String nickname) {
		
	}
	@Override
	public void onLocation(LocationRecord lr) {
		
	}
	@Override
	public void onStatus(StatusFrame frame) {
		
	}
}
