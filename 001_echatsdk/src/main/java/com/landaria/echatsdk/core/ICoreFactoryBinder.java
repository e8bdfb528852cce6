package com.landaria.echatsdk.core;

/**
 * Hands out the core that the facade works with.
 */
public interface ICoreFactoryBinder {

    ICore getCoreFactory();
}
