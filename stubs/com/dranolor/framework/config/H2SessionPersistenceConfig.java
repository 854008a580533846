package com.dranolor.framework.config;

/**
 * Stand-in for the maker's framework class of this name: session persistence, not rebuilt here.
 */
public class H2SessionPersistenceConfig {
}
