/*
 * Backs the picker's media grid or list: subclasses give the row layout and bind the item's own
 * views, while this class inflates rows, shows the check box and handles taps. In multi-select
 * mode a tap adds or removes the item's path in selectedPaths, bounded by maxSelectCount, sets
 * maxReached and redraws the row before calling the listener, so the listener sees the updated
 * selection and hasMaxReached. Items change through clearItems, addItem, addItems and insertItem;
 * only insertItem and addItems with notify tell the RecyclerView. Audio preview state lives in
 * audioState and playingPosition and is dropped by release.
 */
package unnamed;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.obtedor.screenrecorder.videoeditor.R;

import java.util.ArrayList;

/**
 * The picker's media grid: items (a CameraItem tile may lead), the selection of paths in multi-select mode, capped
 * at the max count, and the audio preview player of the audio list.
 */
public abstract class MediaGridAdapter extends MediaAdapter {
    public final ArrayList<MediaItem> items = new ArrayList<>();
    public final Activity activity;
    public final RequestManager imageManager;
    public final RequestOptions options;
    /**
     * The selection is kept as paths, not items, so it outlasts a reload of items; selectItem
     * keeps each path once.
     */
    public final ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * Integer.MAX_VALUE means no cap until setMaxSelectCount is called.
     */
    public int maxSelectCount = Integer.MAX_VALUE;
    public boolean multiSelectMode;
    /** Set by the last tap when it could not add to a full selection. */
    public boolean maxReached;
    /**
     * -1 means no row is playing; release sets it back.
     */
    public int playingPosition = -1;
    public final AudioPlayerState audioState = new AudioPlayerState();

    public MediaGridAdapter(Activity activity, RequestManager imageManager, RequestOptions options) {
        this.activity = activity;
        this.imageManager = imageManager;
        this.options = options;
    }

    /** The row layout of a media item; it holds mp_check, shown in multi-select mode. */
    public abstract int getLayoutId();

    public abstract void bindItem(RecyclerView.ViewHolder holder, MediaItem item, int position);

    public void setMaxSelectCount(int count) {
        maxSelectCount = count;
    }

    public int getMaxSelectCount() {
        return maxSelectCount;
    }

    /**
     * Adds to the current selection rather than replacing it; null and repeated paths are skipped
     * by selectItem, and the cap is not checked here, so more than maxSelectCount paths can be
     * preset.
     */
    public void setSelectedPaths(ArrayList<String> paths) {
        if (paths != null) {
            for (String path : paths) {
                selectItem(path);
            }
        }
    }

    public ArrayList<String> getSelectedPaths() {
        return selectedPaths;
    }

    public void selectItem(String path) {
        if (path != null && !selectedPaths.contains(path)) {
            selectedPaths.add(path);
        }
    }

    public boolean isMultiSelectEnabled() {
        return multiSelectMode;
    }

    public void setMultiSelectMode(boolean enabled) {
        multiSelectMode = enabled;
        // Every row is redrawn because each check box's visibility depends on this flag.
        notifyDataSetChanged();
    }

    public boolean hasMaxReached() {
        return maxReached;
    }

    public void clearItems() {
        // No notify call: after refilling, the caller must notify the adapter, as addItems does
        // when notify is true.
        items.clear();
    }

    public void addItem(MediaItem item) {
        items.add(item);
    }

    public void addItems(ArrayList<MediaItem> list, boolean notify) {
        items.addAll(list);
        if (notify) {
            notifyDataSetChanged();
        }
    }

    public void insertItem(int position, MediaItem item) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    public int getPlayingPosition() {
        return playingPosition;
    }

    public AudioPlayerState getAudioState() {
        return audioState;
    }

    public void setPlayState(int position, int state) {
        audioState.setState(state);
        notifyItemChanged(position);
    }

    /**
     * The player is taken out of audioState before it is released, so audioState never holds a
     * released player; state 0 and position -1 then mark nothing playing.
     */
    public void release() {
        MediaPlayer player = audioState.player;
        audioState.player = null;
        audioState.setState(0);
        playingPosition = -1;
        if (player != null) {
            player.release();
        }
    }

    @Override
    public MediaItem getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        MediaItem item = getItem(position);
        // The camera tile gets id -1; other rows use their store id.
        return item instanceof CameraItem ? -1 : item.id;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 selects the camera layout in onCreateViewHolder; 0 selects the subclass's layout.
        return getItem(position) instanceof CameraItem ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType == 1 ? R.layout.mp_item_camera : getLayoutId(), parent, false);
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {};
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                MediaItem item = getItem(position);
                if (item == null) {
                    return;
                }
                // Reset on every tap, so hasMaxReached reports only the latest tap.
                maxReached = false;
                if (multiSelectMode) {
                    // A tap toggles the item; the camera tile only checks for room for its photo.
                    if (item instanceof CameraItem) {
                        maxReached = selectedPaths.size() >= maxSelectCount;
                    } else if (!selectedPaths.remove(item.path)) {
                        maxReached = selectedPaths.size() >= maxSelectCount;
                        if (!maxReached) {
                            selectedPaths.add(item.path);
                        }
                    }
                    notifyItemChanged(position);
                }
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MediaItem item = getItem(position);
        if (item instanceof CameraItem) {
            // The camera tile has no check box and no media data to bind.
            return;
        }
        View check = holder.itemView.findViewById(R.id.mp_check);
        // Set on every bind because holders are recycled between checked and unchecked rows.
        check.setVisibility(multiSelectMode ? View.VISIBLE : View.GONE);
        ((Checkable) check).setChecked(selectedPaths.contains(item.path));
        bindItem(holder, item, position);
    }
}
