package com.ixmeto.android.americantop40.models.other;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.Database.Database;
import com.ixmeto.android.americantop40.Database.ManagedDatabaseObject;
import com.ixmeto.android.americantop40.datasource.local.LocalDataObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class ToDoItem extends ManagedDatabaseObject {
    public static final String TO_DO_DATABASE_NAME = "todo.db";
    private static final String TO_DO_ITEM_TABLE_NAME = "items";

    //Columns
    private final static String 		NAME_COLUMN_NAME =      	    "name";
    private final static String 		TAG_COLUMN_NAME =      		    "tag";
    private final static String         CHECKED_COLUMN_NAME =           "checked";

    private static String[] columnNames = new String[]{
            NAME_COLUMN_NAME,
            TAG_COLUMN_NAME,
            CHECKED_COLUMN_NAME};

    private static Database database = null;

    static {
        database = new Database(AppResource.getDefaultDatabasePathForFile(TO_DO_DATABASE_NAME));
        database.open();
        if (!database.hasTableWithName(TO_DO_ITEM_TABLE_NAME)) {
            database.createTableWithName(TO_DO_ITEM_TABLE_NAME, columnNames);
            database.createIndexOnTable(TO_DO_ITEM_TABLE_NAME, TAG_COLUMN_NAME, false);
        }
    }

    @Override
    public Database getDatabase() {
        return database;
    }

    @Override
    public String getTableName() {
        return TO_DO_ITEM_TABLE_NAME;
    }

    @Override
    public String[] getColumnNames() {
        return columnNames;
    }

    /**
     * Positions follow the order in which queryByExample returns the order rows. For example,
     * order rows for row IDs "7" then "3" give {7→0, 3→1}, so items 3, 7 and 9 come back as 7, 3,
     * 9, with 9 last because it has no order row.
     */
    public ArrayList<ToDoItem> allItemsInOrder() {
        int index = 0;
        HashMap<String, Integer> indexesByItemRowid = new HashMap<>();
        ArrayList<LocalDataObject> rows = (ArrayList) new ToDoItemOrder().queryByExample();
        for (LocalDataObject row : rows) {
            indexesByItemRowid.put(((ToDoItemOrder) row).getItem(), index++);
        }
        ArrayList<ToDoItem> result = (ArrayList) this.queryByExample();
        Collections.sort(result, new ItemOrderComparator(indexesByItemRowid));
        return result;
    }

    /**
     * Deletes every existing order row first, then saves one row per item in list order. Each item
     * therefore needs a row ID, which it has only after being saved.
     */
    public void updateItemOrders(ArrayList<ToDoItem>itemOrder){
        ArrayList<LocalDataObject> rows = (ArrayList) new ToDoItemOrder().queryByExample();
        for (LocalDataObject row : rows) {
            ((ToDoItemOrder) row).delete();
        }

        for (ToDoItem item : itemOrder) {
        	ToDoItemOrder toDoItemOrder = new ToDoItemOrder();
        	toDoItemOrder.setItem(item.getRowID());
            toDoItemOrder.save();
        }
    }

    public String getName() {
        return getObjectForKey(NAME_COLUMN_NAME);
    }

    public void setName(String name) {
        this.setObject(NAME_COLUMN_NAME, name);
    }

    public String getTag() {
        return getObjectForKey(TAG_COLUMN_NAME);
    }

    public void setTag(String tag) {
        this.setObject(TAG_COLUMN_NAME, tag);
    }

    public boolean isChecked(){
        // Any non-empty stored value counts as checked; setIsCheck writes "1" or an empty string.
        return (getObjectForKey(CHECKED_COLUMN_NAME).length()>0);
    }

    public void setIsCheck(boolean isCheck){
        this.setObject(CHECKED_COLUMN_NAME, isCheck ? "1" : "");
    }

    @Override
    public boolean save() {
        // Read before super.save, so an order row is added only for an item that was new before
        // this call.
        boolean isNew = isNew();
        boolean result;
        if (!super.save()) {
            result = false;
        } else {
            if (isNew) {
                ToDoItemOrder toDoItemOrder = new ToDoItemOrder();
                toDoItemOrder.setItem(getRowID());
                toDoItemOrder.save();
            }
            result = true;
        }
        return result;
    }

    @Override
    public void delete() {
        // The order row is matched by this item's row ID and removed before the item row itself.
        ToDoItemOrder toDoItemOrder = new ToDoItemOrder();
        toDoItemOrder.setItem(getRowID());
        toDoItemOrder.delete();
        super.delete();
    }

    /**
     * Items that have a recorded position sort ascending by that position, and items without one
     * sort after them. Two items without a position compare equal, and because Collections.sort is
     * stable they keep the order the query returned.
     */
    private static class ItemOrderComparator implements Comparator<ToDoItem> {
        HashMap<String, Integer> indexesByItemRowid = null;
        public ItemOrderComparator(HashMap<String, Integer> indexesByItemRowid) {
            super();
            this.indexesByItemRowid = indexesByItemRowid;
        }
        @Override
        public int compare(ToDoItem object1, ToDoItem object2) {
            String item1RowID = object1.getRowID();
            String item2RowID = object2.getRowID();
            Integer item1Order = indexesByItemRowid.get(item1RowID);
            Integer item2Order = indexesByItemRowid.get(item2RowID);
            if (item1Order != null && item2Order != null) {
                return item1Order.compareTo(item2Order);
            } else if (item1Order == null && item2Order == null) {
                return 0;
            } else if (item1Order != null && item2Order != null){
                return object1.getRowID().compareTo(object2.getRowID());
            } else if (item1Order == null){
                return 1;
            } else {
                return -1;
            }
        }
    }
}
