/*
 * Defines the SQLite storage behind a single `order` table of payment records and gives Room what
 * it needs to open, check and clear that database. createOpenHelper wraps a RoomOpenHelper
 * delegate whose callbacks create the table, drop it, and compare the live schema with the
 * expected columns. On open, the delegate stores the database and starts invalidation tracking
 * before notifying registered callbacks. The DAO is built on first request and shared afterwards,
 * and clearAllTables empties the table off the main thread. No migrations or auto-migration specs
 * are supplied, so only schema version 1 is described.
 */
package com.syvatra.business.pay.core.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import payment.OrderDao;
import payment.OrderDao_Impl;

import androidx.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class OrderDataBase_Impl extends OrderDataBase {
    /**
     * Volatile so that the unsynchronized read in orderDao() sees a fully published instance
     * created by another thread under the lock.
     */
    public volatile OrderDao orderDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate is built for schema version 1. The first hash passed after it must match
        // the identity_hash row written in createAllTables, which RoomOpenHelper checks on open to
        // detect a changed schema.
        RoomOpenHelper callback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase database) {
                // Every column is NOT NULL and `id` is the only primary key. This must stay
                // identical to the columns built in onValidateSchema, or validation fails on open.
                database.execSQL("CREATE TABLE IF NOT EXISTS `order` (`id` INTEGER NOT NULL, `user_id` TEXT NOT NULL, `product_id` TEXT NOT NULL, `payment_type` INTEGER NOT NULL, `payment_id` TEXT NOT NULL, `payment_state` INTEGER NOT NULL, `payment_data` TEXT NOT NULL, `client_version` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                database.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on the fixed row 42 keeps exactly one hash row, so running
                // this again overwrites that row rather than adding another.
                database.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6dca7cadefbe2635c7eadbf182066bed')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase database) {
                // Only `order` is dropped and room_master_table is kept; registered callbacks
                // learn of the destructive migration only after the table is gone.
                database.execSQL("DROP TABLE IF EXISTS `order`");
                // mCallbacks can be null when none were registered, so each notification loop is
                // guarded.
                if (OrderDataBase_Impl.this.mCallbacks != null) {
                    int size = OrderDataBase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        OrderDataBase_Impl.this.mCallbacks.get(i).onDestructiveMigration(database);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase database) {
                if (OrderDataBase_Impl.this.mCallbacks != null) {
                    int size = OrderDataBase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        OrderDataBase_Impl.this.mCallbacks.get(i).onCreate(database);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase database) {
                // The database reference and invalidation tracker are set before any callback
                // runs, so a callback that queries or observes tables finds them ready.
                OrderDataBase_Impl.this.mDatabase = database;
                OrderDataBase_Impl.this.internalInitInvalidationTracker(database);
                if (OrderDataBase_Impl.this.mCallbacks != null) {
                    int size = OrderDataBase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        OrderDataBase_Impl.this.mCallbacks.get(i).onOpen(database);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase database) {
                // Runs before migration steps alter tables; the library call removes any FTS sync
                // triggers that are present.
                androidx.room.util.DBUtil.dropFtsSyncTriggers(database);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase database) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase database) {
                // Column arguments are name, type, not-null flag, primary-key position, default
                // value and origin. `id` has position 1 and every other column has 0, which
                // matches the single-column key in createAllTables.
                HashMap<String, TableInfo.Column> columnsToOrderEntity = new HashMap<>(8);
                columnsToOrderEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                columnsToOrderEntity.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0, null, 1));
                columnsToOrderEntity.put("product_id", new TableInfo.Column("product_id", "TEXT", true, 0, null, 1));
                columnsToOrderEntity.put("payment_type", new TableInfo.Column("payment_type", "INTEGER", true, 0, null, 1));
                columnsToOrderEntity.put("payment_id", new TableInfo.Column("payment_id", "TEXT", true, 0, null, 1));
                columnsToOrderEntity.put("payment_state", new TableInfo.Column("payment_state", "INTEGER", true, 0, null, 1));
                columnsToOrderEntity.put("payment_data", new TableInfo.Column("payment_data", "TEXT", true, 0, null, 1));
                columnsToOrderEntity.put("client_version", new TableInfo.Column("client_version", "INTEGER", true, 0, null, 1));
                // Both sets are empty, so an existing table that carries any foreign key or index
                // makes the comparison below fail.
                HashSet<TableInfo.ForeignKey> foreignKeysToOrderEntity = new HashSet<>(0);
                HashSet<TableInfo.Index> indicesToOrderEntity = new HashSet<>(0);
                TableInfo infoToOrderEntity = new TableInfo("order", columnsToOrderEntity, foreignKeysToOrderEntity, indicesToOrderEntity);
                TableInfo existingToOrderEntity = TableInfo.read(database, "order");
                // TableInfo equality compares columns, foreign keys and indices. For example, if
                // the table on disk lacks `client_version`, the result is invalid and the message
                // prints both descriptions.
                if (!infoToOrderEntity.equals(existingToOrderEntity)) {
                    return new RoomOpenHelper.ValidationResult(false, "order(com.syvatra.business.pay.core.db.OrderEntity).\n Expected:\n" + infoToOrderEntity + "\n Found:\n" + existingToOrderEntity);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "6dca7cadefbe2635c7eadbf182066bed", "c377870049a5d09ef944544442e3e215");
        // The helper takes the configured database name and the callback above; the
        // configuration's factory decides which SQLite implementation is used.
        SupportSQLiteOpenHelper.Configuration builder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(callback).build();
        return configuration.sqliteOpenHelperFactory.create(builder);
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        HashMap hashMap = new HashMap(0);
        HashMap hashMap2 = new HashMap(0);
        // Both maps are empty, meaning no shadow tables and no views, so only `order` is observed
        // for changes.
        return new InvalidationTracker(this, hashMap, hashMap2, "order");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, because the delete, checkpoint and VACUUM below
        // block on disk I/O.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `order`");
            super.setTransactionSuccessful();
        } finally {
            // endTransaction runs even if the delete throws, so a failed delete is rolled back
            // rather than leaving the transaction open.
            super.endTransaction();
            // A full WAL checkpoint writes logged changes back into the main file before VACUUM
            // compacts it.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite cannot VACUUM inside a transaction, so when the caller still holds an outer
            // transaction the compaction step is skipped.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public OrderDao orderDao() {
        OrderDao orderDao;
        // Double-checked locking. The fast path skips synchronization once the DAO exists, and the
        // second check under the lock stops two threads from each building one, so every caller
        // gets the same instance.
        if (this.orderDao != null) {
            return this.orderDao;
        }
        synchronized (this) {
            if (this.orderDao == null) {
                this.orderDao = new OrderDao_Impl(this);
            }
            orderDao = this.orderDao;
        }
        return orderDao;
    }

    @Override
    public Map getRequiredTypeConverters() {
        HashMap typeConvertersMap = new HashMap();
        // Maps the DAO interface to the converter classes that OrderDao_Impl.getConverters()
        // reports.
        typeConvertersMap.put(OrderDao.class, OrderDao_Impl.getConverters());
        return typeConvertersMap;
    }

    @Override
    public Set getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override
    public List getAutoMigrations(Map map) {
        // The supplied map is ignored and an empty list is returned, as there are no automatic
        // migrations.
        return Arrays.asList(new androidx.room.migration.Migration[0]);
    }
}
