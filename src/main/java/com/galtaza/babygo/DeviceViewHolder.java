/*
 * Caches a list row's image and text views so that recycled rows skip the view lookups.
 */
package com.galtaza.babygo;

import android.widget.ImageView;
import android.widget.TextView;

public final class DeviceViewHolder {
	public ImageView headImage = null;
	public TextView nameText = null;
	public TextView timeText = null;
}
