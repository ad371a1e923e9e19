/*
 * Lists PAGE's columns in table order; PAGE_ID's column, page, is UNIQUE in PAGE, and MainActivity
 * reads only NAME.
 */
package com.oa.client.model.table;

/**
 * The columns of PAGE; each fieldName is also the page's key in the app JSON.
 */
public enum Page {
    PAGE_ID("page"),
    NAME("name"),
    ICON("icon"),
    THEME("theme"),
    TABLET_THEME("tablet_theme"),
    TYPE("type"),
    TYPE_CLSID("type_clsid");

    public final String fieldName;

    Page(String fieldName) {
        this.fieldName = fieldName;
    }
}
