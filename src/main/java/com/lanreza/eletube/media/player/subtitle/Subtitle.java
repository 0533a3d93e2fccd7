/*
 * Result type of a subtitle parse; SubtitleTrack implements it, and listeners receive it.
 */
package com.lanreza.eletube.media.player.subtitle;

public abstract interface Subtitle
{
}
