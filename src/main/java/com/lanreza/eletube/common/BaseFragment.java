package com.lanreza.eletube.common;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Common base for the app's support fragments; adds no behavior of its own.
 */
public class BaseFragment extends Fragment {
    // Support 22.2.0 has no Fragment.getContext(); callers mean the host activity.
    public Context getContext() {
        return getActivity();
    }
}
