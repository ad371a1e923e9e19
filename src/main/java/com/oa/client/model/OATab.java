/*
 * byName wraps any string as given, a new object each call; Tables writes name into PAGE_DATA's
 * type column.
 */
package com.oa.client.model;

/**
 * A page's tab type, as the app JSON names it.
 */
public class OATab {

    public final String name;

    private OATab(String name) {
        this.name = name;
    }

    public static OATab byName(String name) {
        return new OATab(name);
    }
}
