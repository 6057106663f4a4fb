package unnamed;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** Hands the ad settings store to onConfigLoaded when the activity is created, before its ads load. */
public class BaseActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onConfigLoaded(new ConfigStore(this));
    }

    public void onConfigLoaded(ConfigStore configStore) {}
}
