package unnamed;

import android.content.Context;
import android.content.res.Configuration;

/** Grid columns: 3 on phones and 4 on tablets (smallest width 600dp), two more in landscape. */
public class ColumnCalculator {
    public boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public int calculateColumnByOrientation(Context context, Configuration configuration) {
        int columns = isTablet(context) ? 4 : 3;
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? columns + 2 : columns;
    }
}
