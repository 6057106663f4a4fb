/*
 * Reuses the photo grid's binding for each cell and adds a duration label on top.
 */
package unnamed;

import android.app.Activity;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.obtedor.screenrecorder.videoeditor.R;

/** Video grid cells: a frame of the video and its duration. */
public class VideoAdapter extends PhotoAdapter {
    public VideoAdapter(Activity activity, RequestManager imageManager, RequestOptions options) {
        super(activity, imageManager, options);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, MediaItem item, int position) {
        super.bindItem(holder, item, position);
        TextView duration = holder.itemView.findViewById(R.id.mp_duration);
        duration.setVisibility(View.VISIBLE);
        // item.time is in milliseconds; dividing by 1000 gives the seconds that formatElapsedTime
        // takes, so 125000 shows as 02:05.
        duration.setText(DateUtils.formatElapsedTime(item.time / 1000));
    }
}
