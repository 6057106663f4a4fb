/*
 * Demo screen that logs each path passed in its launching intent under "output". It has one
 * button, wired to an AdChoicesClickListener built with index 1.
 */
package androidx.appcompat.mediapicker.demo;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import unnamed.AdChoicesClickListener;
import unnamed.LayoutRes2;
import unnamed.ViewIds2;

public class SingleResultActivity extends AppCompatActivity {

    public static final int KIND_NONE = 0;

    public final AdChoicesClickListener button2Listener = new AdChoicesClickListener(this, 1);

    public ArrayList<String> outputPaths;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.mp_activity_example_single);

        findViewById(ViewIds2.button2).setOnClickListener(button2Listener);

        final Intent intent = getIntent();
        // The field is null when the extra is absent, and an empty list produces no log lines.
        outputPaths = intent != null ? intent.getStringArrayListExtra("output") : null;
        if (outputPaths != null && !outputPaths.isEmpty()) {
            for (String path : outputPaths) {
                Log.v("SingleResult@sampledev", path);
            }
        }
    }
}
