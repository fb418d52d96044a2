package com.amazon.whisperlink.platform;

/**
 * Interface provides methods for controlling the life of the component.
 */
public interface Lifecycle {

    /**
     * Returns true if this component is currently running.
     *
     * @return True if this component has been started but not yet stopped.
     *         false otherwise.
     */
    public boolean isRunning();

    /**
     * Start this component.
     */
    public void start();

    /**
     * Stops this component.
     */
    public void stop();
}
