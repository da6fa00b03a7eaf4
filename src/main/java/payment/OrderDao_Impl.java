package payment;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room implementation of {@link OrderDao} over the `order` table that OrderDataBase_Impl creates,
 * written by hand the way Room's compiler writes it. Every value is bound as a parameter.
 */
public final class OrderDao_Impl implements OrderDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<OrderEntity> __insertionAdapterOfOrderEntity;

    private final SharedSQLiteStatement __preparedStmtOfDeleteById;

    public OrderDao_Impl(@NonNull RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfOrderEntity = new EntityInsertionAdapter<OrderEntity>(__db) {
            @Override
            @NonNull
            protected String createQuery() {
                return "INSERT OR REPLACE INTO `order` (`id`,`user_id`,`product_id`,`payment_type`,`payment_id`,`payment_state`,`payment_data`,`client_version`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(@NonNull SupportSQLiteStatement statement, @NonNull OrderEntity entity) {
                statement.bindLong(1, entity.getOrderId());
                statement.bindString(2, entity.getUserId());
                statement.bindString(3, entity.getProductId());
                statement.bindLong(4, entity.getPaymentType());
                statement.bindString(5, entity.getPaymentOrderId());
                statement.bindLong(6, entity.getPaymentState());
                statement.bindString(7, entity.getPaymentData());
                statement.bindLong(8, entity.getClientVersion());
            }
        };
        this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            public String createQuery() {
                return "DELETE FROM `order` WHERE `id` = ?";
            }
        };
    }

    @Override
    public long insert(@NonNull OrderEntity order) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            final long _result = __insertionAdapterOfOrderEntity.insertAndReturnId(order);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int deleteById(int orderId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        _stmt.bindLong(1, orderId);
        try {
            __db.beginTransaction();
            try {
                final int _result = _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
                return _result;
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteById.release(_stmt);
        }
    }

    @Override
    @NonNull
    public List<OrderEntity> queryAll() {
        final String _sql = "SELECT * FROM `order`";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
            final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "product_id");
            final int _cursorIndexOfPaymentType = CursorUtil.getColumnIndexOrThrow(_cursor, "payment_type");
            final int _cursorIndexOfPaymentOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "payment_id");
            final int _cursorIndexOfPaymentState = CursorUtil.getColumnIndexOrThrow(_cursor, "payment_state");
            final int _cursorIndexOfPaymentData = CursorUtil.getColumnIndexOrThrow(_cursor, "payment_data");
            final int _cursorIndexOfClientVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "client_version");
            final List<OrderEntity> _result = new ArrayList<OrderEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final OrderEntity _item = new OrderEntity(
                        _cursor.getInt(_cursorIndexOfOrderId),
                        _cursor.getString(_cursorIndexOfUserId),
                        _cursor.getString(_cursorIndexOfProductId),
                        _cursor.getInt(_cursorIndexOfPaymentType),
                        _cursor.getString(_cursorIndexOfPaymentOrderId),
                        _cursor.getInt(_cursorIndexOfPaymentState),
                        _cursor.getString(_cursorIndexOfPaymentData),
                        _cursor.getInt(_cursorIndexOfClientVersion));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /** The type converters the DAO needs: none. */
    @NonNull
    public static List<Class<?>> getConverters() {
        return Collections.emptyList();
    }
}
