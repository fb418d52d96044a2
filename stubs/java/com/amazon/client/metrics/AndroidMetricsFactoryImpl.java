// Stand-in for the device's metrics service client (AndroidMetricsFactoryImpl of
// com.amazon.client.metrics), which no registry serves: records events to the log.
package com.amazon.client.metrics;

import android.content.Context;
import android.util.Log;

public class AndroidMetricsFactoryImpl implements MetricsFactory {
    private static AndroidMetricsFactoryImpl instance;

    public static synchronized MetricsFactory getInstance(Context context) {
        if (instance == null) {
            instance = new AndroidMetricsFactoryImpl();
        }
        return instance;
    }

    @Override
    public MetricEvent createConcurrentMetricEvent(String program, String source) {
        return new MetricEvent(program, source);
    }

    @Override
    public void record(MetricEvent event) {
        Log.i("Metrics", event.toString());
    }
}
