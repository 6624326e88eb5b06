/*
 * Checks that the message settings page sends its low-battery switch to the tracker. The server's
 * notice back from the tracker then sets the switch on screen.
 */
package com.galtaza.babygo;

import static com.galtaza.babygo.AppTestSupport.*;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import trackingserver.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class MsgSettingTest {
    @Test
    public void confirmSendsTheLowBatterySwitchAndTheReplySetsIt() throws Exception {
        TrackingServer server = startServer();
        saveTrackers(T1, T1_PASSWORD, "小明");
        MainActivity main = startBound(server);

        main.findViewById(R.id.setting_button).performClick();
        main.findViewById(R.id.setting_message).performClick();
        SwitchButton lowBattery = (SwitchButton) main.findViewById(R.id.setting_msg_lowbattery);
        lowBattery.setChecked(true);
        // Confirming sends the switch state to the local server for the bound tracker.
        main.findViewById(R.id.setting_msg_confirm).performClick();
        // Cleared here, so only the tracker's settings notice can set it again.
        lowBattery.setChecked(false);

        idleUntil("the settings notice", lowBattery::isChecked);
        // The server's own record for T1 shows that the setting arrived.
        assertTrue(server.tracker(T1).lowBattery);
    }
}
