/*
 * Shows File rows in a RecyclerView: the caller fills items and may set upEntry, each row gets a
 * click listener that passes the holder's current position to the MediaAdapter listener, and
 * binding picks a folder icon or a Glide thumbnail with the file's length.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.obtedor.screenrecorder.videoeditor.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The file chooser's rows: folders, and media files with a thumbnail and their size. The shown folder itself, listed
 * first below the starting folder, reads ".." and leads one level up.
 */
public class MediaFileAdapter extends MediaAdapter {
    public final ArrayList<File> items = new ArrayList<>();
    public final Activity activity;
    public final RequestManager imageManager;
    public final RequestOptions options;
    /**
     * Checked only against the first row; when equal, that row's title is ".." instead of the
     * folder's name.
     */
    public File upEntry;

    public MediaFileAdapter(Activity activity, RequestManager imageManager, RequestOptions options) {
        this.activity = activity;
        this.imageManager = imageManager;
        this.options = options;
    }

    @Override
    public File getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mp_item_file, parent, false);
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {};
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens rather than fixed at creation, because
                // a holder is reused for other positions; a negative value means the row has no
                // current position, so the tap is dropped.
                if (listener != null && holder.getAdapterPosition() >= 0) {
                    listener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        File file = getItem(position);
        ImageView image = holder.itemView.findViewById(R.id.mp_image);
        TextView info = holder.itemView.findViewById(R.id.mp_info);
        ((TextView) holder.itemView.findViewById(R.id.mp_title))
                .setText(position == 0 && file.equals(upEntry) ? ".." : file.getName());
        if (file.isDirectory()) {
            // Clearing cancels any thumbnail request still pending for this recycled view, so a
            // late image cannot cover the folder icon.
            imageManager.clear(image);
            image.setImageResource(R.drawable.mp_ic_folder);
            // Directories get null text so a reused row keeps no size from a file it showed
            // before.
            info.setText(null);
        } else {
            imageManager.load(file).apply(options).into(image);
            info.setText(FormatUtil.formatSize(file.length()));
        }
    }
}
