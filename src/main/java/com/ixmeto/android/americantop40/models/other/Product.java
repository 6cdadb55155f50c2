/*
 * Persists purchasable product records, each holding a product ID, a purchase state and a
 * transaction response, in a products table with its own database file. Loading the class opens
 * that database and creates the table if it is absent, so every instance shares one open Database.
 * Values are kept as strings under the column keys of the managed object. The state is written as
 * its ProductState name string and turned back into a ProductState when it is read.
 */
package com.ixmeto.android.americantop40.models.other;

import android.text.TextUtils;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.Database.Database;
import com.ixmeto.android.americantop40.Database.ManagedDatabaseObject;
import com.ixmeto.android.americantop40.util.Util;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class Product extends ManagedDatabaseObject {
    public static final String DATABASE_NAME = "products.db";
    public static final String TABLE_NAME = "products";

    //Columns
    public final static String PRODUCT_ID_COLUMN_NAME = "productID";
    public final static String STATE_COLUMN_NAME = "state";
    public final static String TRANSACTION_RESPONSE = "transactionResponse";

    /**
     * Column order used when the table is created and returned by getColumnNames.
     */
    private static String[] columnNames = new String[] {
            PRODUCT_ID_COLUMN_NAME,
            STATE_COLUMN_NAME,
            TRANSACTION_RESPONSE};

    private static Database database = null;

    /**
     * Each constant carries the string written to the state column, and toString returns it, so
     * these strings must stay distinct for fromString to map them back.
     */
    public static enum ProductState {
        Purchased ("purchased"),
        Available ("available"),
        Refunded ("refunded"),
        Unavailable ("unavailable"),
        AwaitingVerification ("awaitingVerification"),
        Verifying ("verifying");

        private String stateName;
        /**
         * Filled once from every constant's toString; fromString returns null for any string that
         * is not one of the six names, for example "pending".
         */
        private static final Map<String, ProductState> mProductStates = new HashMap<>();

        static {
            for (ProductState state : EnumSet.allOf(ProductState.class)) {
                mProductStates.put(state.toString(), state);
            }
        }

        private ProductState(String stateName) {
            this.stateName = stateName;
        }

        @Override
        public String toString() {
            return stateName;
        }

        public static ProductState fromString(String productStr) {
            return mProductStates.get(productStr);
        }
    }

    static {
        // Runs once when the class loads, before any instance can call getDatabase; an existing
        // table is left as it is, so editing columnNames does not change a table that already
        // exists.
        database = new Database(AppResource.getDefaultDatabasePathForFile(DATABASE_NAME));
        database.open();
        if (!database.hasTableWithName(TABLE_NAME)) {
            database.createTableWithName(TABLE_NAME, columnNames);
        }
    }

    @Override
    public Database getDatabase() {
        return database;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getColumnNames() {
        return columnNames;
    }

    public Product() {}

    /**
     * An empty ID or a null state is skipped, leaving that column unset instead of storing it.
     */
    public Product(String productID, ProductState state) {
        if (!TextUtils.isEmpty(productID))
            setProductID(productID);

        if (state != null)
            setState(state);
    }

    public String getProductID() {
        return Util.blankIfNull(getObjectForKey(PRODUCT_ID_COLUMN_NAME));
    }

    public void setProductID(String productID) {
        this.setObject(PRODUCT_ID_COLUMN_NAME, productID);
    }

    public ProductState getState() {
        // An unset or unrecognised state column yields null rather than a default state.
        return ProductState.fromString(Util.blankIfNull(getObjectForKey(STATE_COLUMN_NAME)));
    }

    /**
     * The state must be non-null, because its toString is called.
     */
    public void setState(ProductState state) {
        this.setObject(STATE_COLUMN_NAME, state.toString());
    }

    public String getTransactionResponse() {
        return Util.blankIfNull(getObjectForKey(TRANSACTION_RESPONSE));
    }

    public void setTransactionResponse(String transactionResponse) {
        this.setObject(TRANSACTION_RESPONSE, transactionResponse);
    }
}
