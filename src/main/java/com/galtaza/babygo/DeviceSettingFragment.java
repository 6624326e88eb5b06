/*
 * Edits the current device's profile: avatar, nickname, sex, age, height and weight. refresh
 * copies the record from DeviceManager into the views, the dialogs opened from onClick change only
 * the views (the nickname dialog also writes the record at once), and onConfirm copies the views
 * back and persists. The avatar goes through the camera or gallery (241 or 242), then the crop
 * activity (243), then setHeadImage, which masks it to a circle and rewrites the file. headUri and
 * headFileName, set in onClick, must still hold when those results arrive, because the crop output
 * and the final path are both built from them.
 */
package com.galtaza.babygo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.b.c.net.NetworkHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import wheel.picker.widget.WheelView;
import wheel.picker.widget.adapters.ArrayWheelAdapter;

public class DeviceSettingFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private boolean headImageSet = false;
	/**
	 * File URI in the app directory that the camera and the crop activity write to. It is built in
	 * onClick before either starts, and is null after refresh until then.
	 */
	Uri headUri = null;
	/**
	 * Avatar path that onConfirm stores on the device. It is set by refresh and by each decoded
	 * image, and cleared by onConfirm after persisting.
	 */
	private String headPath = null;
	/**
	 * Bare file name under the app directory. refresh resets it to this default, and onClick
	 * prefixes the device serial onto its current value.
	 */
	private String headFileName = "headTemp.png";

	/**
	 * Decodes the file and, when clip is true, masks it to a circle and writes that PNG back
	 * over the same path. A file that fails to decode leaves the view, headPath and headImageSet
	 * unchanged, and every exception is swallowed.
	 */
	private void setHeadImage(String pathName, Boolean clip) {
		ImageView headImage = (ImageView) getView().findViewById(R.id.setting_headimg);
		try {
			Bitmap photo = BitmapFactory.decodeFile(pathName); // 文件路径

			if (photo != null) {
				headPath = pathName;
				if(clip == true){
					Bitmap roundImage = null;
					// 裁剪失败时保留原图，不写回文件
					boolean clipped = false;
					try {
						int width = photo.getWidth(), height = photo.getHeight();
						int rad = 0;
						Rect srcRect, desRect;
						// A portrait or square image keeps its top square, not a centred one. A
						// landscape image keeps a horizontally centred square. For example,
						// 200x100 gives left=50, right=150, source (50,0,150,100) drawn into a
						// 100x100 target with rad=50.
						if (width <= height) {
							rad = width / 2;
							desRect = srcRect = new Rect(0, 0, width, width);
							roundImage = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
						} else {
							rad = height / 2;
							int left = (width - height) / 2;
							int right = width - left;
							srcRect = new Rect(left, 0, right, height);
							desRect = new Rect(0, 0, height, height);
							roundImage = Bitmap.createBitmap(height, height, Bitmap.Config.ARGB_8888);
						}

						Canvas canvas = new Canvas(roundImage);
						Paint paint = new Paint();
						RectF rectF = new RectF(desRect);
						paint.setAntiAlias(true);
						// Clears the new bitmap to fully transparent, so the pixels outside the
						// circle stay transparent in the saved PNG.
						canvas.drawARGB(0, 0, 0, 0);
						paint.setColor(0xff424242);

						// A round rect whose corner radius is half its side is a full circle. Only
						// its alpha matters: SRC_IN keeps the photo's colours where this shape is
						// opaque and drops them everywhere else.
						canvas.drawRoundRect(rectF, rad, rad, paint);

						paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
						canvas.drawBitmap(photo, srcRect, desRect, paint);
						clipped = true;
					} catch (Exception e) {
					}

					if (clipped) {
						try {
							// 存储为PNG文件，同时利用新的BITMAP更改原有的头像
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							// PNG keeps the transparent corners. The quality argument is ignored
							// for this lossless format.
							roundImage.compress(Bitmap.CompressFormat.PNG, 100, baos);
							// 打开文件输出流
							FileOutputStream fos = new FileOutputStream(new File(headPath));
							fos.write(baos.toByteArray());
							fos.flush();
							fos.close();
							photo=roundImage;

						} catch (Exception e) {
							// Even if the write throws, the view still shows the circular bitmap,
							// whatever the file on disk now holds.
							photo=roundImage;
						}
					}
				}
				headImageSet = true;

				headImage.setImageBitmap(photo);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Ten labels. Indices 0 to 8 run from 10 to 50 kg in steps of 5, and index 9 repeats the top
	 * value with a plus: items[8] is " 50 kg " and items[9] is "   50 kg+ ".
	 */
	public static String[] weightItems() {
		String items[] = new String[10];
		for (int i = 0; i < 10; ++i) {
			if (i != 9) {
				items[i] = " " + (i * 5 + 10) + " kg ";
			} else {
				items[i] = "   " + ((i - 1) * 5 + 10) + " kg+ ";
			}

		}
		return items;
	}

	/**
	 * Twelve labels from 50 to 150 cm in steps of 10, then the 150 label with a plus at index 11.
	 */
	public static String[] heightItems() {
		String items[] = new String[12];
		for (int i = 0; i < 12; ++i) {
			if (i != 11) {
				items[i] = " " + (i * 10 + 50) + " cm ";
			} else {
				items[i] = "   " + ((i - 1) * 10 + 50) + " cm+ ";
			}

		}
		return items;
	}

	/**
	 * Thirteen labels for ages 1 to 12, then 12 with a plus at index 12. The spaces are part of
	 * the text shown and later stored by onConfirm.
	 */
	public static String[] ageItems() {
		String items[] = new String[13];
		for (int i = 0; i < 13; ++i) {
			if (i != 12) {
				items[i] = " " + (i * 1 + 1) + " 岁 ";
			} else {
				items[i] = "   " + ((i - 1) * 1 + 1) + " 岁+ ";
			}

		}
		return items;
	}

    /**
     * Returns "" for a null array or for any index outside 0..length-1, so an out-of-range wheel
     * position blanks the field instead of throwing.
     */
    public static String itemAt(String[] items, int index) {
    	if(items != null && index>=0 && index<items.length){
    		return items[index];
    	}else{
    		return "";
    	}
	}
    /**
     * Returns the path with a trailing slash so callers can append a bare file name. mkdir creates
     * only this one directory level.
     */
    private static String ensureAppDirectory(){
		String fileDirectory = Environment.getExternalStorageDirectory() + "/babygo/";
		// 在此目录（不存在则建立）存储头像图片
		File ucDir = new File(fileDirectory);
		if (!ucDir.exists()) {
			ucDir.mkdir();
		}
		return fileDirectory;
    }
	@Override
	public final void refresh(){
		headImageSet = false;
		headUri = null;
		headPath = null;
		headFileName = "headTemp.png";
		DeviceRecord cur=DeviceManager.getInstance().getCurrentDevice();

		headPath = cur.device.headPath;
		setHeadImage(cur.device.headPath,false);
		setUsername(cur.device.nickname);
		setAge(cur.profile.age);
		setStature(cur.profile.height);
		setWeight(cur.profile.weight);
		// Any gender value other than "m" selects the female button.
		boolean male = cur.profile.gender.equals("m");
		RadioButton m_sex = (RadioButton) getView().findViewById(R.id.setting_device_attribute_m_sex);
		if(m_sex!=null)
			m_sex.setChecked(male);
		RadioButton f_sex = (RadioButton) getView().findViewById(R.id.setting_device_attribute_f_sex);
		if(f_sex!=null)
			f_sex.setChecked(!male);
		
	}

	/**
	 * Writes both the label that onConfirm reads back and the SettingButton. A view missing from
	 * the layout is skipped.
	 */
	public final void setUsername(String username) {
		TextView text = (TextView) getView().findViewById(R.id.setting_device_username_text);
		if(text!=null)
			text.setText(username);
		SettingButton settingButton = (SettingButton) getView().findViewById(R.id.setting_device_username);
		if(settingButton!=null)
			settingButton.setText(username);
	}

	/**
	 * Like setStature and setAge, this tolerates a missing view. onConfirm reads these same
	 * TextViews, so whatever they show is what gets stored.
	 */
	public final void setWeight(String weight) {
		TextView text = (TextView) getView().findViewById(R.id.setting_device_attribute_weight);
		if(text!=null)
			text.setText(weight);
	}

	public final void setStature(String stature) {
		TextView text = (TextView) getView().findViewById(R.id.setting_device_attribute_stature);
		if(text!=null)
			text.setText(stature);
	}

	public final void setAge(String age) {
		TextView text = (TextView) getView().findViewById(R.id.setting_device_attribute_age);
		if(text!=null)
			text.setText(age);
	}

	
	 @Override  
     public void onActivityResult(int requestCode, int resultCode, Intent data) {
         super.onActivityResult(requestCode, resultCode, data);
         // Any result other than RESULT_OK, such as a cancelled camera, picker or crop, stops here
         // and leaves the avatar unchanged.
         if(resultCode!=Activity.RESULT_OK)
        	 return;
         switch(requestCode){
         case 242:
         case 241:
         {
        	 // For the camera the photo is already in the headUri file, so the crop reads and
        	 // writes that same file. For the gallery, the picked URI is the source.
        	 Uri uri = requestCode==241? headUri : data.getData();
          	// The crop extras ask for a square 96x96 PNG written to headUri instead of returned in
          	// the intent, which is why case 243 reads the file and ignores data.
          	Intent in = new Intent("com.android.camera.action.CROP");
          	in.setDataAndType(uri, "image/*");
          	in.putExtra("crop", "true");
          	in.putExtra("aspectX", 1);
          	in.putExtra("aspectY", 1);
          	in.putExtra("outputX", 96);
          	in.putExtra("outputY", 96);
          	in.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
          	in.putExtra("return-data", false);
          	in.putExtra("scale", true);
          	in.putExtra(MediaStore.EXTRA_OUTPUT, headUri);
          	this.getActivity().startActivityForResult(in, 243);  
        	 break;
          }
         case 243:
         {
               //取出头像保存地址   

               String fileDirectory = ensureAppDirectory();

               //显示头像   
               String fullPath =fileDirectory + headFileName;
               // fullPath names the same file as headUri, since both come from ensureAppDirectory
               // and headFileName. Clip true turns it into a circle and overwrites it.
               setHeadImage(fullPath,true);
        	 break;
         }
         default:
        	 break;
         }
     }


	 @Override
	 public void onCheckedChanged(CompoundButton buttonView,  
	         boolean isChecked) {  
	     switch(buttonView.getId()){  
	         case R.id.setting_device_attribute_m_sex:  
	         case R.id.setting_device_attribute_f_sex:  
	 		     break;
	     }  
	 }
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.setting_device_modifyhead: {
			DeviceRecord cur=DeviceManager.getInstance().getCurrentDevice();
			// Right after a refresh, a serial of "A1" gives "A1headTemp.png". A null serial keeps
			// the current name.
			headFileName =  cur.device.serial==null?headFileName : cur.device.serial+headFileName;
			String fileDirectory = ensureAppDirectory();

			String path = headFileName;

			// This is set before either chooser starts, because the camera output and the crop's
			// input and output all use it.
			headUri = Uri.fromFile(new File(fileDirectory, path));
			final AlertDialog dlg = new AlertDialog.Builder(getActivity(), R.style.mydialog).create();

			LayoutInflater inflater2 = LayoutInflater.from(getActivity());

			View view = inflater2.inflate(R.layout.selecthead, null);

			View cameraView = view.findViewById(R.id.select_head_camera_id);
			View galleryView = view.findViewById(R.id.select_head_photo_id);
			cameraView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

					// The camera writes the full image to headUri, and the result intent carries
					// no image for 241. Started from the activity, which hands 241 to 243 back here.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, headUri);  
		             
					getActivity().startActivityForResult(intent, 241);
					dlg.dismiss();
				}
			});
			galleryView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// ACTION_GET_CONTENT returns the picked image's URI in the result data, which
					// case 242 passes to the crop.
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					getActivity().startActivityForResult(intent, 242);
					dlg.dismiss();
				}
			});
			// An empty listener is enough, since pressing a dialog button dismisses the dialog by
			// itself.
			dlg.setButton(DialogInterface.BUTTON_NEGATIVE, this.getActivity().getResources().getText(R.string.setting_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dlg.setView(view, 0, 0, 0, 0);
			dlg.show();

			break;
		}
		case R.id.setting_device_username: {
			final AlertDialog dlg = new AlertDialog.Builder(this.getActivity(), R.style.dialogEx).create();

			final EditText prompt = new EditText(getActivity());

			// Stores the nickname on the device record immediately, before any confirm, and
			// mirrors it into the label that onConfirm reads later. An empty entry is stored as an
			// empty name.
			dlg.setButton(DialogInterface.BUTTON_POSITIVE, this.getActivity().getResources().getText(R.string.setting_confirm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String text = prompt.getText().toString();
					DeviceRecord cur=DeviceManager.getInstance().getCurrentDevice();
					cur.device.nickname = text;
					setUsername(text);

				}
			});
			dlg.setButton(DialogInterface.BUTTON_NEGATIVE, this.getActivity().getResources().getText(R.string.setting_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			// Converts 8dp to pixels for the screen density, for example 16 px at density 2.0.
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, this.getActivity().getResources().getDisplayMetrics());
			prompt.setSingleLine(true);
			prompt.setPadding(padding, 0, 0, 0);
			prompt.setHint(R.string.setting_device_add_nick);
			prompt.setBackgroundResource(R.drawable.set_bg_2x);
			dlg.setView(prompt);
			dlg.show();
			break;
		}
		case R.id.setting_device_attribute_age_butn: {
			final AlertDialog dlg = new AlertDialog.Builder(getActivity(), R.style.dialogEx).create();
			final WheelView wheel = new WheelView(getActivity());
			wheel.setVisibleItems(5);
			wheel.setViewAdapter(new ArrayWheelAdapter(getActivity(), ageItems()));
			// The wheel always opens on index 3, the label for age 4, whatever the field currently
			// shows.
			wheel.setCurrentItem(3);

			dlg.setButton(DialogInterface.BUTTON_POSITIVE, this.getActivity().getResources().getText(R.string.setting_confirm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					TextView text = (TextView) getView().findViewById(R.id.setting_device_attribute_age);
					// ageItems rebuilds the same labels, so the wheel index maps back to the text
					// the wheel displayed.
					text.setText(itemAt(ageItems(),wheel.getCurrentItem()));
				}
			});
			dlg.setButton(DialogInterface.BUTTON_NEGATIVE, this.getActivity().getResources().getText(R.string.setting_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dlg.setView(wheel);
			dlg.show();
			break;
		}
		case R.id.setting_device_attribute_stature_butn: {
			final AlertDialog dlg = new AlertDialog.Builder(this.getActivity(), R.style.dialogEx).create();
			final WheelView wheel = new WheelView(getActivity());
			wheel.setVisibleItems(5);
			wheel.setViewAdapter(new ArrayWheelAdapter(getActivity(), heightItems()));
			// Opens on index 3, the 80 cm label, regardless of the current value.
			wheel.setCurrentItem(3);

			dlg.setButton(DialogInterface.BUTTON_POSITIVE, this.getActivity().getResources().getText(R.string.setting_confirm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					TextView text = (TextView) getView().findViewById(R.id.setting_device_attribute_stature);
					text.setText(itemAt(heightItems(),wheel.getCurrentItem()));
				}
			});
			dlg.setButton(DialogInterface.BUTTON_NEGATIVE, this.getActivity().getResources().getText(R.string.setting_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dlg.setView(wheel);
			dlg.show();
			break;
		}
		case R.id.setting_device_attribute_weight_butn: {

			final AlertDialog dlg = new AlertDialog.Builder(getActivity(), R.style.dialogEx).create();
			final WheelView wheel = new WheelView(getActivity());
			wheel.setVisibleItems(5);
			wheel.setViewAdapter(new ArrayWheelAdapter(getActivity(), weightItems()));
			// Opens on index 3, the 25 kg label, regardless of the current value.
			wheel.setCurrentItem(3);

			dlg.setButton(DialogInterface.BUTTON_POSITIVE, this.getActivity().getResources().getText(R.string.setting_confirm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					TextView text = (TextView) getView().findViewById(R.id.setting_device_attribute_weight);
					text.setText(itemAt(weightItems(),wheel.getCurrentItem()));
				}
			});
			dlg.setButton(DialogInterface.BUTTON_NEGATIVE, this.getActivity().getResources().getText(R.string.setting_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dlg.setView(wheel);
			dlg.show();
			break;

		}

		case R.id.setting_device_confirm: {
			// MainActivity is told about the confirm only after the record has been saved. The
			// cast requires the host activity to be MainActivity.
			if (!onConfirm())
				return;
			((MainActivity) getActivity()).onSettingCheckedChanged(v);
			break;
		}

		}
	}
	/**
	 * Copies every field from the views into the current device record, marks DeviceManager ready
	 * and persists the record, and always returns true. headPath is then cleared, so the next save
	 * takes the path from refresh or from a newly decoded image.
	 */
	public boolean onConfirm() {
		DeviceRecord cur=DeviceManager.getInstance().getCurrentDevice();
		cur.device.headPath = headPath;
		cur.device.nickname = ((TextView) getView().findViewById(R.id.setting_device_username_text)).getText()
				.toString();
		cur.profile.gender = 
				((RadioButton) getView().findViewById(R.id.setting_device_attribute_m_sex)).isChecked() ? "m" :"f";
		cur.profile.age = ((TextView) getView().findViewById(R.id.setting_device_attribute_age)).getText().toString();
		cur.profile.height = ((TextView) getView().findViewById(R.id.setting_device_attribute_stature)).getText()
				.toString();
		cur.profile.weight = ((TextView) getView().findViewById(R.id.setting_device_attribute_weight)).getText()
				.toString();
		DeviceManager.getInstance().setReady(true);
		DeviceManager.getInstance().persistCurrent();
		headPath = null;
		return true;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.devicesetting, container, false);
		
		NetworkHolder.instance.getSettings().addListener(this);
		
		RadioButton m_sex = (RadioButton) view.findViewById(R.id.setting_device_attribute_m_sex);
		m_sex.setOnCheckedChangeListener(this);  
		RadioButton f_sex = (RadioButton) view.findViewById(R.id.setting_device_attribute_f_sex);
		f_sex.setOnCheckedChangeListener(this);  
		
		

		View headButton = view.findViewById(R.id.setting_device_modifyhead);
		headButton.setOnClickListener(this);
		View usernameButton = view.findViewById(R.id.setting_device_username);
		usernameButton.setOnClickListener(this);

		View ageButton = view.findViewById(R.id.setting_device_attribute_age_butn);
		ageButton.setOnClickListener(this);

		View statureButton = view.findViewById(R.id.setting_device_attribute_stature_butn);
		statureButton.setOnClickListener(this);
		
		View weightButton = view.findViewById(R.id.setting_device_attribute_weight_butn);
		weightButton.setOnClickListener(this);
		
		View confirm = view.findViewById(R.id.setting_device_confirm);
		confirm.setOnClickListener(this);
  
		return view;
	}
}
