package com.lanreza.eletube.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanreza.eletube.R;

import java.util.List;

/**
 * Turns the history keyword list into rows and adds a trailing clear row whenever the list is not
 * empty. A tap on a row's right area goes to the OnHistorySelectListener, and a tap on the clear
 * row empties the list.
 */
public final class SearchHistoryAdapter extends BaseAdapter {
    OnHistorySelectListener listener;
    /**
     * The list is held by reference, so clearing or adding through SearchHistory changes these
     * rows too.
     */
    List items;
    private LayoutInflater inflater;

    public SearchHistoryAdapter(Context context, List items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public final void setListener(OnHistorySelectListener listener) {
        this.listener = listener;
    }

    @Override
	public final int getCount() {
        int count = this.items.size();
        // Three keywords give four rows, with position 3 as the clear row. No keywords give zero
        // rows and no clear row.
        return count != 0? count + 1 : count;
    }

    @Override
	public final Object getItem(int position) {
        // The trailing clear row has no keyword.
        return position < this.items.size() ? this.items.get(position) : null;
    }

    @Override
	public final long getItemId(int position) {
        return position;
    }

    @Override
	public final View getView(int position, View view, ViewGroup adapterView) {
        HistoryViewHolder holder;
        if (position >= this.items.size()) {
        	// The clear row is inflated fresh and gets no tag, so if it is later recycled for a
        	// keyword row, the null tag forces a normal row to be inflated.
        	view = this.inflater.inflate(R.layout.search_item_clear, null);
            view.setOnClickListener( new ClearHistoryClickListener( this));
            return view;
        }
        if (view == null || view.getTag() == null) {
            holder = new HistoryViewHolder( this);
            view = this.inflater.inflate(R.layout.search_item, null);
            holder.rightArea = view.findViewById(R.id.item_right);
            holder.label = (TextView)view.findViewById(R.id.item_name);
            view.setTag(holder);
        } else {
            holder = (HistoryViewHolder)view.getTag();
        }
        String s = (String)this.items.get(position);
        holder.label.setText(s);
        // A new listener on each bind makes a recycled row's right area act on its current
        // keyword.
        holder.rightArea.setOnClickListener( new HistoryKeywordClickListener( this, s));
        return view;
    }

}
