/*
 * Feeds the device list from DeviceManager and tracks one long-pressed row as selected. The
 * constructor loads devices through the manager and holds the manager's own list, not a copy. Adds
 * and removes therefore go through DeviceManager and are pushed back with setDevices. A selected
 * row shows a delete control in place of its arrow. Deleting the bound device binds the first
 * remaining device through the network settings. Choosing a device sends a new bind only when its
 * serial differs from the stored one.
 */
package com.galtaza.babygo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.util.AppUtils;
import com.b.c.net.NetworkHolder;

import java.util.ArrayList;

public final class DeviceAdapter extends BaseAdapter {

	private Context context = null;
	private LayoutInflater inflater;
	private ArrayList devices;
	/**
	 * -1 means no row is selected. Any other value is the index of the row whose delete control is
	 * shown.
	 */
	private int selectedPosition = -1;
	
	public DeviceAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		
		DeviceManager manager = DeviceManager.getInstance();
		// loadDevices does its work only on the first call, so later adapters reuse the list that
		// is already loaded.
		manager.loadDevices();
		this.setDevices(manager.getDevices());
	}

	/**
	 * Deletes the long-pressed row. The selection is always cleared afterwards, and the list
	 * redrawn, even when nothing was removed.
	 */
	public final void deleteSelected() {
		if (selectedPosition >= 0) {
			if (this.devices != null && selectedPosition >= 0 && selectedPosition < this.devices.size()) {
				DeviceRecord toRemove = (DeviceRecord) this.devices
						.get(selectedPosition);

				// Removal is by serial, so the manager deletes the first record in its list with
				// that serial.
				DeviceManager manager = DeviceManager.getInstance();
				boolean removed = manager
						.removeDevice(toRemove.device.serial);

				if (removed) {
					setDevices(manager.getDevices());
					// The bound device was removed, so switch to the first remaining one
					if (toRemove != null && toRemove.device.serial.equals(AppUtils.readPref(context, "device_serial"))) {
						// When no devices remain, the current device and the binding stay as they
						// were.
						if (devices.size() > 0) {
							DeviceRecord selected = (DeviceRecord) devices.get(0);

							DeviceManager.getInstance().setCurrentDevice(selected);
			    			NetworkHolder.instance.getSettings().bind(selected.device.serial, selected.device.password, selected.device.nickname);
			    		}
					}
				}
			}	
		}
		setSelectedPosition(-1);
	}

	public void setSelectedPosition(int position) {
		// Equal positions are skipped to avoid a redraw; for example, a long press on the row that
		// is already selected changes nothing.
		if (selectedPosition != position) {
			selectedPosition = position;
			notifyDataSetChanged();
		}
	}
	
	public void addDevice(DeviceRecord toAdd) {
		if (this.devices == null) {
			this.devices = new ArrayList();
		}
		DeviceManager manager = DeviceManager.getInstance();
		
		// The manager rejects a null serial or one already in the list. Only a newly added device
		// becomes current and refreshes the rows.
		boolean added = manager.addDevice(toAdd);
		if (added) {
			manager.setCurrentDevice(toAdd);
			setDevices(manager.getDevices());
		}
	}

	public void setDevices(ArrayList devices) {
		this.devices = devices;
		this.notifyDataSetChanged();
	}

	public void selectDevice(DeviceRecord selected) {
		// Compares against the serial saved under "device_serial". A null selection, or picking
		// the device that is already bound, sends no bind.
		String bindId = AppUtils.readPref(this.context, "device_serial");
		if (selected != null && !selected.device.serial.equals(bindId)) {
			DeviceManager.getInstance().setCurrentDevice(selected);
			NetworkHolder.instance.getSettings().bind(selected.device.serial, selected.device.password, selected.device.nickname);
		}
	}
	
	@Override
	public int getCount() {
		return this.devices != null ? this.devices.size() : 0;
	}

	@Override
	public Object getItem(int pos) {
		// Returns null for a position outside the list instead of throwing.
		return ((this.devices != null) && (devices.size() > pos) && (pos >= 0)) ? this.devices.get(pos) : null;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		Log.i("wpc", ""+pos);
		
		DeviceViewHolder holder;
		
        // A recycled row reuses its holder, so the view lookups by id run only when a row is first
        // inflated.
        if (view == null) {
        	holder = new DeviceViewHolder();
        	view = inflater.inflate(R.layout.device_list_item_view, null);
        	
        	holder.headImage = (ImageView) view.findViewById(R.id.dlist_headimg);
        	holder.nameText = (TextView) view.findViewById(R.id.device_list_item_name);
        	holder.timeText = (TextView) view.findViewById(R.id.device_list_item_time);

        	view.setTag(holder);
        } else {
        	holder = (DeviceViewHolder) view.getTag();
        }
        
        DeviceRecord record = (DeviceRecord) devices.get(pos);
        
        Bitmap bmp = null;
        try {
        	// Falls back to the bundled head image when decoding the saved path yields no bitmap.
        	bmp = BitmapFactory.decodeFile(record.device.headPath);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        if (bmp == null) {
        	bmp = BitmapFactory.decodeResource(parent.getResources(), R.drawable.headimg_2x);
        }
        if (bmp != null) {
        	holder.headImage.setImageBitmap(bmp);
        }
        
        holder.nameText.setText(record.device.nickname);
        holder.timeText.setText("最后更新: "+record.device.updateTime);
        
        // The selected row gets a delete handler and a visible delete control, and its arrow is
        // removed. Other rows get no handler, and their delete control is hidden but still takes
        // up space.
        boolean selected = selectedPosition == pos;
        if (view != null) {
        	DeleteClickListener listener = selected ? new DeleteClickListener(this) : null;
        	View deleteV = view.findViewById(R.id.device_list_delete);
        	deleteV.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        	deleteV.setOnClickListener(listener);
        	view.findViewById(R.id.device_list_arrow).setVisibility(selected ? View.GONE : View.VISIBLE);
        }
        
		return view;
	}
}
