// Stand-in for the device's metrics service client (MetricsFactory of com.amazon.client.metrics),
// which no registry serves. Called members only.
package com.amazon.client.metrics;

public interface MetricsFactory {
    MetricEvent createConcurrentMetricEvent(String program, String source);

    void record(MetricEvent event);
}
