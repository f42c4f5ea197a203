/*
 * Shows a title and a message taken from the launching intent and reports the choice through the
 * activity result. Confirming returns RESULT_OK with the launcher's position. The cancel button,
 * or Back, finishes without setting a result, which arrives as RESULT_CANCELED.
 */
package cn.landabex.houlai.emchat.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.landabex.houlai.R;

/**
 * A confirm dialog as an activity. Extras: "title", "msg", "cancel" (show the cancel button),
 * "position" (handed back with RESULT_OK when confirmed).
 */
public class AlertDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_alert_dialog);
        // Final so the OK listener can read the position from it when clicked.
        final Intent extras = getIntent();
        ((TextView) findViewById(R.id.alert_title)).setText(extras.getStringExtra("title"));
        ((TextView) findViewById(R.id.alert_message)).setText(extras.getStringExtra("msg"));
        View cancel = findViewById(R.id.alert_cancel);
        // Hidden unless the caller sets "cancel". By default the dialog can only be confirmed or
        // left with Back.
        cancel.setVisibility(extras.getBooleanExtra("cancel", false) ? View.VISIBLE : View.GONE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.alert_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A launch without a position gets -1 back.
                setResult(RESULT_OK, new Intent().putExtra("position", extras.getIntExtra("position", -1)));
                finish();
            }
        });
    }
}
