// Stand-in for the device's metrics service client (MetricEvent of com.amazon.client.metrics),
// which no registry serves. Called members only.
package com.amazon.client.metrics;

import java.util.LinkedHashMap;
import java.util.Map;

public class MetricEvent {
    private final String program;
    private final String source;
    private final Map<String, Double> counters = new LinkedHashMap<String, Double>();

    MetricEvent(String program, String source) {
        this.program = program;
        this.source = source;
    }

    public synchronized void addCounter(String name, double value) {
        Double old = counters.get(name);
        counters.put(name, old == null ? value : old + value);
    }

    @Override
    public synchronized String toString() {
        return program + "/" + source + " " + counters;
    }
}
