/*
 * Subclasses own the data: items sets the row count, getItem maps an index to its ad, and
 * onItemClick handles taps. Each row picks its layout from the AdRecyclerView that hosts it, so
 * this adapter can only be attached to that view.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appsupport.madnetwork.model.NativeMAdDetails;
import androidx.appsupport.madnetwork.recycler.AdRecyclerView;
import androidx.recyclerview.widget.RecyclerView;

import com.obtedor.screenrecorder.videoeditor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of an AdRecyclerView: each ad in the strip's icon (48), text (80) or both (112) layout by its content type,
 * the native banner layout when the strip names none; a tap goes to onItemClick.
 */
public abstract class BaseAdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    /**
     * Its size alone gives getItemCount; the elements are read through getItem.
     */
    public final List<Object> items = new ArrayList<>();

    public BaseAdAdapter(Context context) {
        this.context = context;
    }

    public abstract NativeMAdDetails getItem(int index);

    public abstract void onItemClick(RecyclerView.ViewHolder holder, int index);

    /**
     * This checks an index against items; with 3 items only 0, 1 and 2 pass.
     */
    public boolean hasPosition(int position) {
        return position >= 0 && position < items.size();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // If the adapter is attached to any other RecyclerView, this cast throws
        // ClassCastException.
        final AdRecyclerView strip = (AdRecyclerView) parent;
        // viewType is ignored, so every row of a strip uses the same layout. For example,
        // contentType 80 picks textLayoutId, and any value other than 48 or 80 falls to
        // bothLayoutId.
        int layout = strip.contentType == 48 ? strip.iconLayoutId : strip.contentType == 80 ? strip.textLayoutId : strip.bothLayoutId;
        // A layout id of 0 means none was set, so the native banner layout is used.
        final View view = LayoutInflater.from(context).inflate(layout != 0 ? layout : R.layout.mad_layout_native_banner, parent, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is enough here.
        return new RecyclerView.ViewHolder(view) {};
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // getItem must not return null for a bound position, because ad.icon is read below.
        final NativeMAdDetails ad = getItem(position);
        // A layout may lack any of these ids; that part is then skipped.
        final ImageView icon = holder.itemView.findViewById(R.id.mad_ad_icon);
        final TextView title = holder.itemView.findViewById(R.id.mad_ad_title);
        final TextView body = holder.itemView.findViewById(R.id.mad_ad_body);
        if (icon != null) ImageLoader.load(ad.icon, icon);
        if (title != null) title.setText(FormatUtil.toDisplayText(ad.title));
        if (body != null) body.setText(FormatUtil.toDisplayText(ad.body));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is taken when the row is tapped; it can be -1 while a row is being
                // removed, and hasPosition rejects that.
                onItemClick(holder, holder.getAdapterPosition());
            }
        });
    }
}
