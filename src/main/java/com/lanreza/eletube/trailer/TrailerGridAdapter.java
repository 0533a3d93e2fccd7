/*
 * Backs a two-column trailer grid whose cells show the poster, title, formatted duration and a
 * status badge. The constructor fixes one cell size from the screen width, and getView applies it
 * to every poster so all cells match. Row views are recycled through a TrailerGridItemHolder kept
 * in each view's tag.
 */
package com.lanreza.eletube.trailer;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanreza.eletube.R;
import com.lanreza.eletube.model.Trailer;
import com.lanreza.eletube.utils.AppUtils;
import com.lanreza.eletube.utils.ImageOptions;
import com.lanreza.eletube.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public final class TrailerGridAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List trailers;

    private int itemWidth;
    private int itemHeight;

    public TrailerGridAdapter(final Context context, final List listTrailer) {
        super();
        inflater = LayoutInflater.from(context);
        trailers = listTrailer;
        // Calculate the item width and height
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Subtracts 36dp of spacing and splits the rest in two: at 1080px wide and density 3, 36dp
        // is 108px, giving (1080 - 108) / 2 = 486px.
        itemWidth = (metrics.widthPixels - AppUtils.dpToPx(36.0f, context)) / 2;
        // Height keeps a 1.8:1 ratio, so 486 / 1.8 = 270px; the int cast drops any fraction.
        itemHeight = (int) (itemWidth / 1.8);
    }

    @Override
    public final int getCount() {
        return trailers.size();
    }

    @Override
    public final Object getItem(final int position) {
        return trailers.get(position);
    }

    @Override
    public final long getItemId(final int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent) {
        TrailerGridItemHolder holder;
        if (convertView == null) {
            // Get the layout inflater and inflate list layout
            convertView = inflater.inflate(R.layout.trailer_grid_item, null);
            // Declare and initialize the ViewHolder object
            holder = new TrailerGridItemHolder();
            // Associate the holder object with an item view
            convertView.setTag(holder);
            // store view objects into the holder
            holder.posterView = (ImageView) convertView.findViewById(R.id.ivItemImage);
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.ivItemStatus);
            holder.nameText = (TextView) convertView.findViewById(R.id.tvItemName);
            holder.timeText = (TextView) convertView.findViewById(R.id.tvItemTime);
        } else {
            // Get the stored view objects back when reusing convertView
            holder = (TrailerGridItemHolder) convertView.getTag();
        }
        // The list is raw, so each item is cast and must be a Trailer.
        final Trailer item = (Trailer) trailers.get(position);

        holder.nameText.setText(item.getTitle());
        holder.timeText.setText(StringUtils.formatDuration(item.getDuration()));

        // Load the cover image
        final DisplayImageOptions options = ImageOptions.create(R.drawable.image_default_video);
        ImageLoader.getInstance().displayImage(item.getPoster(), holder.posterView, options);

        // The fixed size is set on every bind, recycled or new, so all posters keep the same
        // dimensions.
        holder.posterView.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, itemHeight));

        final String status = item.getStatus();
        // The badge is reset to visible first because a recycled view may still be hidden from an
        // earlier row. Status "1" shows the new badge, "2" the hot badge, and anything else,
        // including null, hides it.
        holder.statusIcon.setVisibility(View.VISIBLE);
        if (status != null && status.equals("1")) {
            holder.statusIcon.setImageResource(R.drawable.ic_tip_new);
        } else if (status != null && status.equals("2")) {
            holder.statusIcon.setImageResource(R.drawable.ic_tip_hot);
        } else {
            holder.statusIcon.setVisibility(View.GONE);
        }

        return convertView;
    }
}
