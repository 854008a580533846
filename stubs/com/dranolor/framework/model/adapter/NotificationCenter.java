package com.dranolor.framework.model.adapter;

/**
 * Stand-in for the maker's framework type of this name.
 */
public interface NotificationCenter {
}
