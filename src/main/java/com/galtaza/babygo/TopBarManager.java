/*
 * Singleton holding the top bar's views and the side drawer, so code with no reference to them can
 * update the bar and drive the drawer. The setters for action icon, listener and title work only
 * after bindViews succeeds. Drawer calls need setDrawer, and toggling or closing also needs the
 * drawer callback. The target index is shared state that MainClickListener reads to choose between
 * a tab and the drawer.
 */
package com.galtaza.babygo;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class TopBarManager {
	private static TopBarManager instance = null;
	private ImageView actionButton = null;
	private ImageView iconView = null;
	private ImageView titleImage = null;
	private TextView titleText = null;
	
	private FragmentManager fragmentManager = null;
	private int fragmentId = 0;
	
	private DrawerScrollView drawer = null;
	private DeviceListView drawerCallback = null;
	
	/**
	 * True only after bindViews found every view; it gates the view setters.
	 */
	private boolean bound = false;
	/**
	 * A positive value makes MainClickListener show that tab; zero or less makes it toggle the
	 * drawer.
	 */
	private int targetIndex = 0;
	
	private TopBarManager() { }
	
	public static TopBarManager getInstance() {
		if (instance == null) {
			instance = new TopBarManager();
		}
		return instance;
	}
	
	public static void reset() { }
	
	/**
	 * Looks up the four bar views in the container; if any is missing or the fragment manager is
	 * null, returns false and leaves bound false.
	 */
	public final Boolean bindViews(View container, FragmentManager fragment) {
		actionButton = (ImageView)container.findViewById(R.id.top_bar_action_btm);
		iconView = (ImageView)container.findViewById(R.id.top_bar_icon);
		titleImage = (ImageView)container.findViewById(R.id.top_bar_title_imge);
        titleText = (TextView)container.findViewById(R.id.top_bar_title);
        fragmentManager = fragment;
        fragmentId = R.id.fragement_radar;
        
        if (actionButton == null ||
        	iconView == null ||
        	titleImage == null ||
        	titleText == null ||
        	fragmentManager == null ||
        	fragmentId == 0) {
        	this.bound = false;
        	return false;
        }
        
        this.bound = true;
        return true;
	}
	
	public final Boolean setDrawer(DrawerScrollView drawer) {
		this.drawer = drawer;
		if (this.drawer == null) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Zero hides the button but keeps its space; any other id shows that image.
	 */
	public final void setActionIcon(int resId) {
		if (this.bound) {
			if (resId != 0){
				actionButton.setImageResource(resId);
	        	actionButton.setVisibility(View.VISIBLE);
			} else {
				actionButton.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	public final void setActionListener(View.OnClickListener listener) {
		if (this.bound) {
			actionButton.setOnClickListener(listener);
		}
	}
	
	public final void setDrawerCallback(DeviceListView callback) {
		this.drawerCallback = callback;
	}
	
	public final DeviceListView getDrawerCallback()
	{
		return this.drawerCallback;
	}
	
	public final void setTargetIndex(int index) {
		this.targetIndex = index;
	}
	
	/**
	 * Opening refreshes the callback's list and closing clears its selection, so the callback must
	 * be set before an existing drawer is toggled.
	 */
	public final void toggleDrawer() {
		if (this.drawer != null) {
			if (drawer.isOpened()) {
				drawer.closeMenu();
				this.drawerCallback.clearSelection();
			} else {
				drawer.openMenu();
				this.drawerCallback.refreshList();
			}
		}
	}
	
	/**
	 * A nonzero string id shows the text title; zero shows the title image instead.
	 */
	public final void setTitle(int resId) {
		if (this.bound) {
			if (resId != 0) {
	        	titleText.setText(resId);
	        	titleText.setVisibility(View.VISIBLE);
	        	titleImage.setVisibility(View.INVISIBLE);
	        } else {
	        	titleText.setVisibility(View.INVISIBLE);
	        	titleImage.setVisibility(View.VISIBLE);
	        }
		}
	}
	
	/**
	 * Unlike toggleDrawer, does nothing when the drawer is already closed.
	 */
	public final void closeDrawer() {
		if (this.drawer != null && drawer.isOpened()) {
			drawer.closeMenu();
			this.drawerCallback.clearSelection();
		}
	}
	
	/**
	 * Calls made before setDrawer are ignored.
	 */
	public final void lockDrawer() {
		if (this.drawer != null) {
			this.drawer.setLocked(true);
		}
	}
	
	public final void unlockDrawer() {
		if (this.drawer != null) {
			this.drawer.setLocked(false);
		}
	}
	
	public final int getTargetIndex() {
		return this.targetIndex;
	}
}
