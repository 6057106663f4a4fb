/*
 * Binds photo cells of the media grid. Every cell uses the shared grid layout and loads the item's
 * file into its image view through the shared image manager, with the given options.
 */
package unnamed;

import android.app.Activity;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.obtedor.screenrecorder.videoeditor.R;

import java.io.File;

/** Photo grid cells: the thumbnail. */
public class PhotoAdapter extends MediaGridAdapter {
    public PhotoAdapter(Activity activity, RequestManager imageManager, RequestOptions options) {
        super(activity, imageManager, options);
    }

    @Override
    public int getLayoutId() {
        return R.layout.mp_item_media_grid;
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, MediaItem item, int position) {
        ImageView image = holder.itemView.findViewById(R.id.mp_image);
        // Loading into the view through the manager replaces any earlier request made for that
        // view when the holder is rebound.
        imageManager.load(new File(item.path)).apply(options).into(image);
    }
}
