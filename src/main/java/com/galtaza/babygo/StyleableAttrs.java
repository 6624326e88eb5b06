/*
 * Holds attribute id arrays for custom views, plus index constants into them. An array is passed
 * to obtainStyledAttributes, and each View_attr constant is that attribute's position in the
 * returned TypedArray. SwitchButton works this way, using the SwitchButton array and its five
 * indices. Each set of constants must follow the order of its array.
 */
package com.galtaza.babygo;

public final class StyleableAttrs {
	/**
	 * Seventeen entries, matched by CircularView indices 0 to 16 below.
	 */
	public static final int[] CircularView = {
		0x010100af, 0x7f010000, 0x7f010001, 0x7f010002,
		0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006,
		0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a,
		0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e,
		0x7f01000f
	};
	
	/**
	 * One entry, read through Theme_circularViewStyle at index 0.
	 */
	public static final int[] Theme = {
		0x7f010010
	};
	
	/**
	 * Ten entries, matched by HistogramView indices 0 to 9.
	 */
	public static final int[] HistogramView = {
		0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014,
		0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018,
		0x7f010019, 0x7f01001a
	};
	
	/**
	 * Eight entries, matched by SettingButtonEx indices 0 to 7.
	 */
	public static final int[] SettingButtonEx = {
		0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e,
		0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022
	};
	
	/**
	 * Five entries, read by SwitchButton through indices 0 to 4.
	 */
	public static final int[] SwitchButton = {
		0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026,
		0x7f010027
	};
	
	/**
	 * Two entries, for Radar_radarposition and Radar_radar_scanning.
	 */
	public static final int[] Radar = {
		0x7f010028, 0x7f010029
	};
	
	/**
	 * Index 0 is the first array entry; reordering an array without renumbering its constants
	 * would make each read return another attribute's value.
	 */
	public static final int CircularView_android_gravity = 0;
	public static final int CircularView_calorieTextSize = 1;
	public static final int CircularView_timeTextSize = 2;
	public static final int CircularView_stroke_width = 3;
	public static final int CircularView_radius = 4;
	public static final int CircularView_calorie = 5;
	public static final int CircularView_max_calorie = 6;
	public static final int CircularView_progress = 7;
	public static final int CircularView_calorieTextcolor = 8;
	public static final int CircularView_timeTextcolor = 9;
	public static final int CircularView_progress_color = 10;
	public static final int CircularView_progress_background_color = 11;
	public static final int CircularView_thumb = 12;
	public static final int CircularView_radiusCircular = 13;
	public static final int CircularView_timeResId = 14;
	public static final int CircularView_time = 15;
	public static final int CircularView_levelResId = 16;
	
	public static final int Theme_circularViewStyle = 0;
	
	public static final int HistogramView_histogram1 = 0;
	public static final int HistogramView_histogram2 = 1;
	public static final int HistogramView_histogram3 = 2;
	public static final int HistogramView_histogram1c = 3;
	public static final int HistogramView_histogram2c = 4;
	public static final int HistogramView_histogram3c = 5;
	public static final int HistogramView_textcolor = 6;
	public static final int HistogramView_textSize = 7;
	public static final int HistogramView_gap = 8;
	public static final int HistogramView_item_width = 9;
	
	public static final int SettingButtonEx_ic = 0;
	public static final int SettingButtonEx_text = 1;
	public static final int SettingButtonEx_text_color = 2;
	public static final int SettingButtonEx_text_pressed_color = 3;
	public static final int SettingButtonEx_bkg = 4;
	public static final int SettingButtonEx_text_Size = 5;
	public static final int SettingButtonEx_textpaddingLeft = 6;
	public static final int SettingButtonEx_iconpaddingRight = 7;
	
	/**
	 * SwitchButton reads all five: the thumb, the default track, the checked and unchecked tracks,
	 * and the padding.
	 */
	public static final int SwitchButton_thumbResid = 0;
	public static final int SwitchButton_trackResid = 1;
	public static final int SwitchButton_trackChecked = 2;
	public static final int SwitchButton_trackUnCheck = 3;
	public static final int SwitchButton_switchpadding = 4;
	
	public static final int Radar_radarposition = 0;
	public static final int Radar_radar_scanning = 1;
}
