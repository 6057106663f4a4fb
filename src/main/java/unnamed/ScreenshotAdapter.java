/*
 * Backs the screenshot grid with a list of items. AdItem entries get an empty FrameLayout cell,
 * and every other entry gets a thumbnail cell. Selection is kept as file paths in selected, so
 * inserts that shift positions do not change it. A tap in multi-select mode toggles the path and
 * asks for a payload rebind that only updates the check mark. size and get expose the same list to
 * code that reads it as a plain item list.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.obtedor.screenrecorder.videoeditor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The screenshot tab's 3-column grid. In multi-select mode a cell shows its check state and a tap
 * toggles its path in selected; every tap and long press then goes to the listener.
 */
public class ScreenshotAdapter extends MediaAdapter implements ItemList {
    public final FragmentActivity activity;
    public final List<ScreenshotItem> items;
    public final RequestManager imageManager;
    public final RequestOptions options;
    public final ArrayList<String> selected = new ArrayList<>();
    /**
     * Read by bindCheck and by the tap handler; after changing it, the visible cells must be
     * rebound to show or hide their marks.
     */
    public boolean multiCheck;

    public ScreenshotAdapter(FragmentActivity activity, ArrayList<ScreenshotItem> items, RequestManager imageManager, RequestOptions options) {
        this.activity = activity;
        // A null list is replaced by an empty one, so the size methods need no null check. A given
        // list is kept as the same object, so an outside change to it must be followed by a notify
        // call.
        this.items = items != null ? items : new ArrayList<ScreenshotItem>();
        this.imageManager = imageManager;
        this.options = options;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions, such as -1 from a holder that is being removed, give null
        // instead of throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public Object get(int index) {
        return getItem(index);
    }

    public void addItem(int position, ScreenshotItem item) {
        // The list change and the insert notification happen together. position must lie between 0
        // and the current size, or add throws.
        items.add(position, item);
        notifyItemInserted(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks ad cells, and onCreateViewHolder checks for the same value.
        return getItem(position) instanceof AdItem ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            // Ad cells start as an empty FrameLayout, and onBindViewHolder puts no content into
            // them.
            return new RecyclerView.ViewHolder(new FrameLayout(parent.getContext())) {};
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_screenshot_grid, parent, false);
        return new RecyclerView.ViewHolder(view) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // A non-empty payload, such as the 1 sent on a tap, refreshes only the check mark. The
        // thumbnail is not reloaded, so it does not flicker.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            bindCheck(holder, position);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ScreenshotItem item = (ScreenshotItem) getItem(position);
        // Null means the position is out of range; ad entries have no thumbnail to bind.
        if (item == null || item instanceof AdItem) {
            return;
        }
        ImageView thumb = holder.itemView.findViewById(R.id.img_thumb);
        imageManager.load(new File(item.path)).apply(options).into(thumb);
        bindCheck(holder, position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not when the cell was bound, because
                // items inserted earlier in the list shift this cell.
                int pos = holder.getAdapterPosition();
                ScreenshotItem clicked = (ScreenshotItem) getItem(pos);
                if (clicked == null) {
                    return;
                }
                if (multiCheck) {
                    // remove returns false when the path was not selected, so one call both
                    // deselects and tells whether to add. For example, tapping twice returns the
                    // selection to its first state.
                    if (!selected.remove(clicked.path)) {
                        selected.add(clicked.path);
                    }
                    // The payload sends the rebind to bindCheck only.
                    notifyItemChanged(pos, 1);
                }
                // The listener is told in both modes, after the selection has changed, so it sees
                // the new state.
                if (listener != null) {
                    listener.onItemClick(pos);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(holder.getAdapterPosition());
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    private void bindCheck(RecyclerView.ViewHolder holder, int position) {
        ScreenshotItem item = (ScreenshotItem) getItem(position);
        View check = holder.itemView.findViewById(R.id.img_check);
        if (check != null && item != null) {
            // Outside multi-select the mark is hidden. Inside it, a selected cell shows the mark
            // at full alpha and an unselected one shows it dimmed to 0.4.
            check.setVisibility(multiCheck ? View.VISIBLE : View.GONE);
            check.setSelected(selected.contains(item.path));
            check.setAlpha(selected.contains(item.path) ? 1f : 0.4f);
        }
    }
}
