/*
 * Parcelable creator that rebuilds PagerSlidingTab.SavedState from a Parcel and makes arrays of
 * that type when state is restored.
 */
package com.lanreza.eletube.widgets;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator {
    SavedStateCreator(){}

    public final Object createFromParcel(Parcel in){
        return new PagerSlidingTab.SavedState(in);
    }

    public final Object[] newArray(int size){
        return new PagerSlidingTab.SavedState[size];
    }
}
