package com.lanreza.eletube.common;

import android.support.v4.app.Fragment;

/**
 * Common base for the app's support fragments; adds no behavior of its own.
 */
public class BaseFragment extends Fragment {
}
