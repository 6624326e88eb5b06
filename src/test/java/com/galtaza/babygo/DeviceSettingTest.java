/*
 * Drives the tracker settings page through the head picture and the profile fields, then checks
 * where they end up. server_list points at a port with nothing listening, so no binding takes
 * place. The camera and crop activities are answered by writing red PNG files to the paths their
 * intents name. After the changes are confirmed, the map marker, the saved entry and a reloaded
 * DeviceManager all show the new values.
 */
package com.galtaza.babygo;

import static com.galtaza.babygo.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import com.app.util.AppUtils;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import wheel.picker.widget.WheelView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceSettingTest {
    private MainActivity main;

    /** The camera's and the crop's part: a red picture written where the intent asks. */
    private static void photo(Intent request, int width, int height) throws Exception {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Opens the wheel dialog behind a button, moves the wheel to this index and presses OK.
     */
    private void pick(int button, int item) {
        click(main, button);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((WheelView) shadowOf(dialog).getView()).setCurrentItem(item);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Reads the centre pixel (32, 32) of the first marker on the map's first overlay, which shows
     * whether the head picture is being drawn.
     */
    private int markerCentre() {
        MapFragment map = (MapFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragement_map);
        return ((BitmapDrawable) map.mapView.getOverlays().get(0).getItem(0).getMarker()).getBitmap().getPixel(32, 32);
    }

    @Test
    public void headImageAndProfileReachTheSavedRecordAndTheMapMarker() throws Exception {
        // The port comes from a socket that is closed again, so nothing listens there and no login
        // succeeds.
        pointAt(freePort());
        saveTrackers(T1, T1_PASSWORD, "小明");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Before the head picture changes, the marker's centre is not red.
        assertFalse(markerCentre() == Color.RED);
        click(main, R.id.setting_button);
        click(main, R.id.setting_device);

        click(main, R.id.setting_device_modifyhead);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.select_head_camera_id).performClick();
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        photo(camera, 200, 120);
        // The camera result must lead to a crop request that is checked next.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop result is 96x96, so the checks at (1, 1) and (48, 48) look at a corner and the
        // centre.
        photo(crop, 96, 96);
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent());

        String headFile = ((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        assertTrue(headFile.endsWith(T1 + "headTemp.png"));
        Bitmap saved = BitmapFactory.decodeFile(headFile);
        // The corner is transparent and the centre opaque red, so the saved head is cut to a shape
        // that leaves its corners clear.
        assertEquals(0, Color.alpha(saved.getPixel(1, 1)));
        assertEquals(Color.RED, saved.getPixel(48, 48));
        Bitmap shown = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.setting_headimg)).getDrawable()).getBitmap();
        // The picture shown on the settings page has the same clear corner as the saved file.
        assertEquals(0, Color.alpha(shown.getPixel(1, 1)));

        click(main, R.id.setting_device_username);
        AlertDialog rename = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("阿明");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pick(R.id.setting_device_attribute_age_butn, 5);
        pick(R.id.setting_device_attribute_stature_butn, 2);
        pick(R.id.setting_device_attribute_weight_butn, 4);
        // Picks the female option, which appears as "f" in both gender fields of the saved entry.
        click(main, R.id.setting_device_attribute_f_sex);
        click(main, R.id.setting_device_confirm);
        // Confirming sets the ready flag; opening the map redraws the marker with the new head and
        // the flag is then false.
        assertTrue(DeviceManager.getInstance().isReady());
        click(main, R.id.map_button);
        assertEquals(Color.RED, markerCentre());
        assertFalse(DeviceManager.getInstance().isReady());

        // The saved entry keeps the old password hash and update time, and takes the head file
        // path, the new name and the pickers' values with their padding spaces.
        assertEquals(T1 + ";" + md5(T1_PASSWORD) + ";" + headFile + ";2026-12-01 08:00;阿明;f; 6 岁 ;f; 70 cm ; 30 kg ",
                AppUtils.readPrefSet(main, "all_devices").iterator().next());
        // Reloading from preferences gives back the same values, padding included.
        DeviceRecord reloaded = reload().getCurrentDevice();
        assertEquals("阿明", reloaded.device.nickname);
        assertEquals(headFile, reloaded.device.headPath);
        assertEquals("f", reloaded.profile.gender);
        assertEquals(" 6 岁 ", reloaded.profile.age);
        assertEquals(" 70 cm ", reloaded.profile.height);
    }
}
