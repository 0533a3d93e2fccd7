/*
 * Caches one grid cell's poster, badge, title and duration views for reuse.
 */
package com.lanreza.eletube.trailer;

import android.widget.ImageView;
import android.widget.TextView;

final class TrailerGridItemHolder {
    ImageView posterView;
    ImageView statusIcon;
    TextView nameText;
    TextView timeText;
}
