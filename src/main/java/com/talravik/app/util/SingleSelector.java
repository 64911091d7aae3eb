/*
 * Holds one selected item of any type together with an int position, both settable; the
 * no-argument constructor starts with no item and position 0.
 */
package com.talravik.app.util;

public class SingleSelector<DataType> {

    private DataType selectedItem;

    private int position;

    public SingleSelector(DataType selectedItem, int position){
        this.selectedItem = selectedItem;
        this.position = position;
    }

    public SingleSelector(){
        this(null, 0);
    }

    public DataType getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(DataType selectedItem) {
        this.selectedItem = selectedItem;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
