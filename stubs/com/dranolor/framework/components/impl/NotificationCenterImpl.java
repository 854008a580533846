package com.dranolor.framework.components.impl;

import com.dranolor.framework.model.adapter.NotificationCenter;

/**
 * Stand-in for the maker's framework class of this name: no message senders are rebuilt here.
 */
public class NotificationCenterImpl implements NotificationCenter {

    public void initMsgSenders() {
    }
}
