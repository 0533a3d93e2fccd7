package com.lanreza.eletube.download;

import android.os.Parcel;
import android.os.Parcelable;

final class VideoTaskCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // The byte argument only selects the package-private constructor.
        return new VideoTask(parcel, (byte) 0);
    }

    @Override
    public final Object[] newArray(int size) {
        return new VideoTask[size];
    }
}
