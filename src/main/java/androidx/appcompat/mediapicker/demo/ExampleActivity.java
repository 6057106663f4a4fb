/*
 * Demo screen with three buttons, each wired to an ExampleClickListener built with index 0, 1 or
 * 2. It logs the paths returned under the "output" extra when a result for request code 1001 comes
 * back.
 */
package androidx.appcompat.mediapicker.demo;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import unnamed.ExampleClickListener;
import unnamed.LayoutRes2;
import unnamed.ViewIds2;

public class ExampleActivity extends AppCompatActivity {

    public static final int KIND_NONE = 0;

    /**
     * Each listener gets this activity and a different index (0, 1 or 2), one for each button
     * below.
     */
    public final ExampleClickListener button1Listener = new ExampleClickListener(this, 0);
    public final ExampleClickListener button2Listener = new ExampleClickListener(this, 1);
    public final ExampleClickListener button3Listener = new ExampleClickListener(this, 2);

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        // Results that are cancelled, or that carry another request code, are ignored. A null
        // intent or an empty "output" list logs nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1001) {
                final ArrayList<String> resultPath =
                        resultIntent != null ? resultIntent.getStringArrayListExtra("output") : null;
                if (resultPath != null && !resultPath.isEmpty()) {
                    for (String path : resultPath) {
                        Log.v("ExampleActivity@sampledev", path);
                    }
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets layout.
        setContentView(LayoutRes2.mp_activity_example);
        // Setup views.
        findViewById(ViewIds2.button1).setOnClickListener(button1Listener);
        findViewById(ViewIds2.button2).setOnClickListener(button2Listener);
        findViewById(ViewIds2.button3).setOnClickListener(button3Listener);

    }
}
