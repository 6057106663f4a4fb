/*
 * Adapter for the language rows that keeps a single selected position. Clicking a different row
 * moves the selection and rebinds the old and new rows, so only one row shows as checked. The
 * activity sets the starting position through setCurrentLangIndex and reads the chosen code
 * through getCurrentLangCode on Done.
 */
package androidx.appcompat.app.langsupport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import unnamed.BaseRecyclerAdapter;
import unnamed.BaseViewHolder;

public class AppLanguageAdapter extends BaseRecyclerAdapter {

    /**
     * A position in the item list, not a language code; it is 0 until set.
     */
    private int mSelectedIndex;

    public AppLanguageAdapter() {
        super();
    }

    public AppLanguageAdapter(Context context) {
        super(context);
    }

    /**
     * Casts the selected item, so every item must be an AppLanguageModel and the index must be in
     * range.
     */
    public String getCurrentLangCode() {
        return ((AppLanguageModel) getItem(mSelectedIndex)).getCode();
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    /**
     * Tapping the row that is already selected does nothing. Otherwise both the old and new rows
     * are rebound so that their checked states swap.
     */
    @Override
    public void onInternalItemClicked(RecyclerView.ViewHolder holder, View view, int position) {
        int previousIndex = mSelectedIndex;
        if (position != previousIndex) {
            mSelectedIndex = position;
            notifyItemChangedWithEmptyPayload(previousIndex);
            notifyItemChangedWithEmptyPayload(position);
        }
    }

    @Override
    public void onItemBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LanguageViewHolder) {
            LanguageViewHolder vh = (LanguageViewHolder) holder;
            AppLanguageModel model = (AppLanguageModel) getItem(position);
            vh.bind(model, position);
        }
    }

    @Override
    public BaseViewHolder onItemViewHolder(ViewGroup parent, int viewType) {
        return new LanguageViewHolder(LayoutInflater.from(context(parent)).inflate(R.layout.ap_ad_language_item, parent, false));
    }

    public class LanguageViewHolder extends BaseViewHolder {
        private final CheckedTextView checkedTextView;
        private final ImageView ivIcon;

        public LanguageViewHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.ivIcon);
            checkedTextView = itemView.findViewById(R.id.checkTextView);
        }

        /**
         * The selected and checked states both follow mSelectedIndex. An icon id of 0, which
         * AppLanguageFlagUtil returns for unknown codes, skips setting the image.
         */
        private void bind(AppLanguageModel model, int position) {
            itemView.setSelected(mSelectedIndex == position);
            checkedTextView.setText(model.getTitle());
            checkedTextView.setChecked(mSelectedIndex == position);

            final int resId = model.getIcon();
            if (ivIcon != null && resId != 0) {
                try {
                    ivIcon.setImageResource(resId);
                } catch (Throwable e) {
                }
            }
        }
    }

    /**
     * Does not notify the adapter; initData calls it before refresh.
     */
    public void setCurrentLangIndex(int currentIndex) {
        this.mSelectedIndex = currentIndex;
    }

}
