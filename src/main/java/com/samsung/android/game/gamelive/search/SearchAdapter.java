/*
 * Backs the recent-search list, which has a header row, one row per stored query, and a footer
 * whose text clears the whole history. HistoryModel holds the queries and maps adapter positions
 * onto them: position 0 is the header, 1 to n are the queries, and n+1 is the footer. bindItem
 * uses those checks to show one of three layouts in the shared row view, or none when there is no
 * history. Removing or clearing entries edits the model, notifies the RecyclerView, and writes the
 * list to ObjectCache under "recent_search_list". While the fragment's keyboard is showing, a tap
 * on a remove icon or on the footer only hides the keyboard.
 */
package com.samsung.android.game.gamelive.search;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.Adapter;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.utility.ObjectCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class SearchAdapter extends Adapter {
    private HistoryModel history = new HistoryModel();
    private RecyclerView recyclerView;
    private SearchFragment fragment;
    private OnClickListener itemClickListener;
    private LayoutInflater inflater;
    /**
     * A buffer reused for the reversed copy that is written to the cache after a single removal.
     */
    private List<String> reversedHistory = new ArrayList<>();

    /**
     * Entries are copied in the set's iteration order, and that order becomes the display order,
     * with row 1 showing the first entry.
     */
    public SearchAdapter(Set<String> history, RecyclerView recyclerView, SearchFragment fragment) {
        SearchAdapter.this.history.items.addAll(history);
        SearchAdapter.this.recyclerView = recyclerView;
        SearchAdapter.this.fragment = fragment;
    }

    /**
     * Every row is inflated from the same layout and viewType is ignored. bindItem later decides
     * which part of the row is visible.
     */
    public SearchViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        inflater = LayoutInflater.from(parent.getContext());
        final View itemView = inflater.inflate(R.layout.search_recycler_element, parent, false);
        return new SearchViewHolder(itemView);
    }

    /**
     * Only the model's contents change here. The caller has to notify the adapter for the rows to
     * refresh.
     */
    public void replaceHistory(Set<String> items) {
        history.items.clear();
        history.items.addAll(items);
    }

    public void bindItem(SearchViewHolder holder, int position) {

        // With no history the count is still 2, so the header and footer rows are both bound
        // through this branch and fully hidden.
        if (history.items.size() == 0) {
            holder.footerLayout.setVisibility(View.GONE);
            holder.mainLayout.setVisibility(View.GONE);
            holder.recentSearchLayout.setVisibility(View.GONE);
        } else {
            if (history.isHeaderPosition(position)) {
                holder.recentSearchLayout.setVisibility(View.VISIBLE);
                holder.mainLayout.setVisibility(View.GONE);
                holder.footerLayout.setVisibility(View.GONE);
            } else if (history.isFooterPosition(position)) {
                holder.recentSearchLayout.setVisibility(View.GONE);
                holder.footerLayout.setVisibility(View.VISIBLE);
                holder.mainLayout.setVisibility(View.GONE);
                // The listener is replaced on every bind, so a recycled view never keeps the
                // listener from its previous row.
                holder.footerText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (fragment.isKeyboardVisible()) {
                            fragment.hideKeyboard();
                        } else {
                            // The now-empty model list is stored in the cache as it is, and then
                            // all rows are redrawn. With no items, that redraw hides the header
                            // and footer.
                            history.items.clear();
                            ObjectCache.putObject("recent_search_list", history.items);
                            notifyDataSetChanged();
                            recyclerView.invalidate();
                        }
                    }
                });
            } else {
                holder.footerLayout.setVisibility(View.GONE);
                holder.recentSearchLayout.setVisibility(View.GONE);
                holder.mainLayout.setVisibility(View.VISIBLE);
                // The text is read at the holder's current adapter position minus one for the
                // header, so position 1 shows items.get(0).
                holder.itemText.setText(history.items.get(holder.getAdapterPosition() - 1));
                holder.crossArrow.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (fragment.isKeyboardVisible()) {
                            fragment.hideKeyboard();
                        } else {
                            // The position is read again at click time because earlier removals
                            // shift rows. NO_POSITION means the row has already left the adapter.
                            int position = holder.getAdapterPosition();
                            if (position == RecyclerView.NO_POSITION) {
                                return;
                            }
                            // Example: with history [a, b, c], tapping the cross on row 2 removes
                            // b and leaves [a, c].
                            history.items.remove(position - 1);
                            recyclerView.removeView(holder.itemView);
                            notifyItemRemoved(position);

                            // This path caches a reversed copy of the remaining items, so [a, c]
                            // is stored as [c, a]. The footer path stores the list unreversed.
                            reversedHistory.clear();
                            reversedHistory.addAll(history.items);
                            Collections.reverse(reversedHistory);

                            ObjectCache.putObject("recent_search_list", reversedHistory);
                            // Rows from the removed position onward are rebound so that their
                            // texts and positions match the shifted list.
                            notifyItemRangeChanged(position, history.getCount());

                            // Once the last query is removed, a full refresh sends both remaining
                            // rows through bindItem's empty-history branch.
                            if (history.items.size() == 0) {
                                holder.footerLayout.setVisibility(View.GONE);
                                notifyDataSetChanged();
                            }
                            recyclerView.invalidate();
                        }
                    }
                });

                holder.itemText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragment.setQuery(holder.itemText.getText().toString(), true);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return history.getCount();
    }

    public class HistoryModel {
        private List<String> items = new ArrayList<>();

        public int getCount() {
            return items.size() + 2; // +2 for header and footer
        }

        public boolean isHeaderPosition(int index) {
            return index == 0;
        }

        /**
         * With no queries this is false for every index, and bindItem's empty check handles
         * position 1 first. Example: with three queries the footer sits at position 4 and the
         * count is 5.
         */
        public boolean isFooterPosition(int index) {
            return index == items.size() + 1 && items.size() != 0;
        }
    }

    /**
     * Holds the sub-views of one row. A tap anywhere on the row goes to the adapter's
     * itemClickListener when one is set.
     */
    public class SearchViewHolder extends ViewHolder implements OnClickListener {
        private TextView itemText;
        private ImageView crossArrow;
        private LinearLayout recentSearchLayout;
        private LinearLayout footerLayout;
        private LinearLayout mainLayout;
        private TextView footerText;

        public SearchViewHolder(View view) {
            super(view);

            itemText = (TextView) view.findViewById(R.id.item);
            recentSearchLayout = (LinearLayout) view.findViewById(R.id.recent_search);
            footerLayout = (LinearLayout) view.findViewById(R.id.footer);
            footerLayout = (LinearLayout) view.findViewById(R.id.footer);
            mainLayout = (LinearLayout) view.findViewById(R.id.main);
            crossArrow = (ImageView) view.findViewById(R.id.cross_arrow);
            footerText = (TextView) view.findViewById(R.id.footer_text);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (SearchAdapter.this.itemClickListener != null) {
                SearchAdapter.this.itemClickListener.onClick(v);
            }
            getAdapterPosition();
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SearchViewHolder viewHolder = (SearchViewHolder) holder;
        bindItem(viewHolder, position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Holders read this field at click time, so rows that already exist use the new listener too.
     */
    public void setItemClickListener(OnClickListener listener) {
        SearchAdapter.this.itemClickListener = listener;
    }
}
