package com.dranolor.framework.staticsystem.config;

/**
 * Stand-in for the maker's framework class of this name: the static system's beans, not rebuilt
 * here.
 */
public class StaticSystemBeanConfig {
}
