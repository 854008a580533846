package com.dranolor.framework.components.impl;

import com.dranolor.framework.model.adapter.OperationLogWriter;

/**
 * Stand-in for the maker's framework class of this name: no operation log is rebuilt here.
 */
public class TextOperationLogWriterImpl implements OperationLogWriter {

    public void init() {
    }
}
