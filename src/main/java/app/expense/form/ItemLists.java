/*
 * Groups dropdown items and header flags in two lists that start empty.
 */
package app.expense.form;

import java.util.ArrayList;

public class ItemLists {

    public ItemLists() {
        this.items = new ArrayList<>();
        this.headerFlags = new ArrayList<>();
    }

    public ArrayList<DropdownItem> items;
    public ArrayList<HeaderFlag> headerFlags;
}
