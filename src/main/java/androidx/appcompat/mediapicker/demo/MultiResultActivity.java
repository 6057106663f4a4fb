/*
 * Demo screen that receives picked paths in its launching intent under "output" and logs each one.
 * It also wires two buttons to MultiResultClickListener instances built with indexes 0 and 1.
 */
package androidx.appcompat.mediapicker.demo;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import unnamed.LayoutRes2;
import unnamed.MultiResultClickListener;
import unnamed.ViewIds2;

public class MultiResultActivity extends AppCompatActivity {

    public static final int KIND_NONE = 0;

    public final MultiResultClickListener button1Listener = new MultiResultClickListener(this, 0);
    public final MultiResultClickListener button2Listener = new MultiResultClickListener(this, 1);

    public ArrayList<String> outputPaths;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.mp_activity_example_multi);

        findViewById(ViewIds2.button1).setOnClickListener(button1Listener);
        findViewById(ViewIds2.button2).setOnClickListener(button2Listener);

        final Intent intent = getIntent();
        // outputPaths stays null when the activity was started without an intent extra, so any
        // code reading this field must allow for null.
        outputPaths = intent != null ? intent.getStringArrayListExtra("output") : null;
        if (outputPaths != null && !outputPaths.isEmpty()) {
            for (String path : outputPaths) {
                Log.v("MultiResult@sampledev", path);
            }
        }
    }
}
