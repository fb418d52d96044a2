package com.amazon.whisperlink.platform;

/**
 * Interface that provides access to the name of component.
 */
public interface NamedComponent {

    /**
     * Returns the name of the component.
     * 
     * @return Name of the component.
     */
    String getName();
}
