/*
 * Receives each finished analytics event list from Analytics.send.
 */
package com.lanreza.eletube;

import java.util.ArrayList;

public interface AnalyticsSink {

    void onBatchReady(ArrayList batch);
}
