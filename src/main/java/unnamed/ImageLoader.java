package unnamed;

import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/** Shows an in-house ad image: from the ad image cache when it is there, else through Glide from its URL. */
public final class ImageLoader {

    public static void load(String url, ImageView view) {
        File file = AdUtils.getCacheFile(view.getContext(), url);
        if (file.exists()) {
            view.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
        } else if (url != null && url.length() > 0) {
            Glide.with(view).load(url).into(view);
        }
    }
}
