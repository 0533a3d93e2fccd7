/*
 * Enumerates five named target constants that carry no fields or behaviour.
 */
package com.lanreza.eletube.pushmsg;

public enum PushTarget {
    update_version,
    home_tab,
    movie_detail,
    trailer_detail,
    video_detail
}
