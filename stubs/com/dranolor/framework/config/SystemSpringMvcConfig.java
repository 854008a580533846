package com.dranolor.framework.config;

/**
 * Stand-in for the maker's framework class of this name: the configuration of the /system/*
 * dispatcher, whose pages are not rebuilt here.
 */
public class SystemSpringMvcConfig {
}
