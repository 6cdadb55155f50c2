package com.ixmeto.android.americantop40.models.other;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.Database.Database;
import com.ixmeto.android.americantop40.Database.ManagedDatabaseObject;

public class ToDoItemOrder extends ManagedDatabaseObject {

    private static String TO_DO_ITEM_ORDER_TABLE_NAME = "orders";

    //row id of a single to-do item
    private static  String TO_DO_ITEM_ORDER_COLUMN_NAME = "item";

    private static String[] toDoItemOrderColumnNames = new String[]{
            TO_DO_ITEM_ORDER_COLUMN_NAME};

    private static Database database = null;

    static {
        // Runs once on class load; the table is created only when missing.
        database = new Database(AppResource.getDefaultDatabasePathForFile(ToDoItem.TO_DO_DATABASE_NAME));
        database.open();
        if (!database.hasTableWithName(TO_DO_ITEM_ORDER_TABLE_NAME)) {
            database.createTableWithName(TO_DO_ITEM_ORDER_TABLE_NAME, toDoItemOrderColumnNames);
        }
    }

    @Override
    public Database getDatabase() {
        return database;
    }

    @Override
    public String getTableName() {
        return TO_DO_ITEM_ORDER_TABLE_NAME;
    }

    @Override
    public String[] getColumnNames() {
        return toDoItemOrderColumnNames;
    }

    public String getItem() {
        return getObjectForKey(TO_DO_ITEM_ORDER_COLUMN_NAME);
    }

    public void setItem(String item) {
        this.setObject(TO_DO_ITEM_ORDER_COLUMN_NAME, item);
    }
}
