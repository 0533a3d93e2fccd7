/*
 * Parcelable creator for VideoTask: rebuilds one from a Parcel through its package constructor and
 * allocates VideoTask arrays.
 */
package com.lanreza.eletube.download;

import android.os.Parcel;
import android.os.Parcelable;

final class VideoTaskCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new VideoTask(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new VideoTask[size];
    }
}
