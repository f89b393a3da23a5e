/*
 * An entry of the main screen's wheel pickers; the wheel shows toString, which is the name.
 */
package com.evnotro.socketassistant.model;

public class PickerItem {

    private final int id;
    private final String name;

    public PickerItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
