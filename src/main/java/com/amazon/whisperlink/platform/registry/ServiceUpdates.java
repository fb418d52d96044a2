/*
 * The write side of the platform registry: services and callbacks are added with their ServiceInfo
 * and the processor that serves them, and taken away again.
 */
package com.amazon.whisperlink.platform.registry;

import app.model.ServiceInfo;

import com.amazon.whisperlink.platform.PlatformComponent;

import org.apache.thrift.TProcessor;
import org.apache.thrift.transport.TTransportException;

/**
 * Registering services and callbacks with the platform, so its channels' routers reach them.
 */
public interface ServiceUpdates extends PlatformComponent {

    /**
     * @param processor served in-process for the service; null when it serves itself on info.port
     */
    void registerService(ServiceInfo info, TProcessor processor) throws TTransportException;

    /**
     * Registers a callback under info.sid, its callback id.
     */
    void registerCallback(ServiceInfo info, TProcessor processor) throws TTransportException;

    void removeService(ServiceInfo info);

    /**
     * Callbacks are removed by their id alone, while services are removed by their full
     * ServiceInfo.
     */
    void removeCallback(String callbackId);
}
