package com.norrenia.yscms.app.util;

/**
 * An event of a column on the RxBus: its type (a ColumnTYPE code) and a parameter.
 */
public class ColumnData {

    private final int type;
    private final Object params;

    public ColumnData(int type, Object params) {
        this.type = type;
        this.params = params;
    }

    public int getType() {
        return type;
    }

    public Object getParams() {
        return params;
    }
}
