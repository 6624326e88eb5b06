// Stand-in for the camera barcode scanner. There is no camera here: the code is typed into a
// field, and OK returns it as RESULT_OK with the extra "deviceId".
package google.zxing.client.android.capture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity implements View.OnClickListener {
    private EditText codeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        codeView = new EditText(this);
        codeView.setHint("serial");
        codeView.setSingleLine(true);
        Button ok = new Button(this);
        ok.setText("OK");
        ok.setOnClickListener(this);
        layout.addView(codeView);
        layout.addView(ok);
        setContentView(layout);
    }

    @Override
    public void onClick(View view) {
        Intent result = new Intent();
        result.putExtra("deviceId", codeView.getText().toString());
        setResult(RESULT_OK, result);
        finish();
    }
}
