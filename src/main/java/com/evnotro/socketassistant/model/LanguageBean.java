/*
 * One row of the language list: its number, display name, the short code that gets saved (such
 * as "en" or "zh-hant") and whether it is the selected row.
 */
package com.evnotro.socketassistant.model;

public class LanguageBean {

    private final int id;
    private final String name;
    private final String shortName;
    private boolean selected;

    public LanguageBean(int id, String name, String shortName, boolean selected) {
        this.id = id;
        this.name = name;
        this.shortName = shortName;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
