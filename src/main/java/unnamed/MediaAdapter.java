package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/** Base of the picker's and the tabs' item adapters: an item per position, and the listener told of taps. */
public abstract class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface MediaAdapterListener {
        void onItemClick(int position);

        default void onItemLongClick(int position) {
        }

        default void onItemRemoved(int position) {
        }
    }

    public MediaAdapterListener listener;

    public void setListener(MediaAdapterListener listener) {
        this.listener = listener;
    }

    public abstract Object getItem(int position);
}
