/*
 * On each timer tick, sends a message with what = 1 to the radar fragment's handler. The work then
 * runs on the handler's thread instead of the timer's.
 */
package com.galtaza.babygo;

import android.os.Message;

import java.util.TimerTask;

final class RadarTimerTask extends TimerTask
{
	final RadarFragment radarFragment;
	
	RadarTimerTask(RadarFragment radarFragment)
	{
		this.radarFragment = radarFragment;
	}

	@Override
	public final void run() {
		Message message = new Message();
		message.what = 1;
		this.radarFragment.handler.sendMessage(message);
	}
}
