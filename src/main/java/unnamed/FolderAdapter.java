/*
 * Backs the picker's folder list. addFolders appends MediaFolder groups, onBindViewHolder fills
 * each row from its folder, and a row click moves selectedPosition and tells the listener
 * inherited from MediaAdapter. The selected row is marked through the view's activated state, so a
 * click rebinds only the rows whose state changed.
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

/** The picker's folder list: each folder's first item, name and count; a tap selects the folder. */
public class FolderAdapter extends MediaAdapter {
    /**
     * Appended to by addFolders and never cleared here. Adapter positions index straight into it.
     */
    public final ArrayList<MediaFolder> items = new ArrayList<>();
    public final Activity activity;
    public final RequestManager imageManager;
    public final RequestOptions options;
    /**
     * Starts at 0, so the first folder counts as selected before any tap.
     */
    public int selectedPosition;

    public FolderAdapter(Activity activity, RequestManager imageManager, RequestOptions options) {
        this.activity = activity;
        this.imageManager = imageManager;
        this.options = options;
    }

    /**
     * With notify false the rows are not refreshed until a later notify call.
     */
    public void addFolders(ArrayList<MediaFolder> folders, boolean notify) {
        items.addAll(folders);
        if (notify) {
            notifyDataSetChanged();
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public MediaFolder getItem(int position) {
        // A position out of range gives null instead of throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mp_item_folder, parent, false);
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {};
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because rows can shift. NO_POSITION (-1),
                // given for a holder being removed, is ignored.
                int position = holder.getAdapterPosition();
                if (position < 0) {
                    return;
                }
                int previous = selectedPosition;
                selectedPosition = position;
                // Rebinding both the old and the new position updates both activated states. When
                // they are the same, that row is simply rebound twice.
                notifyItemChanged(previous);
                notifyItemChanged(position);
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MediaFolder folder = getItem(position);
        holder.itemView.setActivated(position == selectedPosition);
        ((TextView) holder.itemView.findViewById(R.id.mp_title)).setText(folder.name);
        ((TextView) holder.itemView.findViewById(R.id.mp_info)).setText(String.valueOf(folder.items.size()));
        ImageView image = holder.itemView.findViewById(R.id.mp_image);
        // An empty folder clears the image so a recycled row does not keep another folder's
        // thumbnail. Otherwise Glide loads the folder's first item file with the shared options.
        if (folder.items.isEmpty()) {
            image.setImageDrawable(null);
        } else {
            imageManager.load(new File(folder.items.get(0).path)).apply(options).into(image);
        }
    }
}
