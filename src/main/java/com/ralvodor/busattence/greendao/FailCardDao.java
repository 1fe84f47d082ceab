/*
 * Maps FailCard objects to the FAIL_CARD table for greenDAO. Column 0 is the tap time in ms, used
 * as the _id key, and column 1 is the tapped card's number as text. greenDAO calls bindValues for
 * writes, readKey and readEntity for reads at a cursor offset, and getKey and updateKeyAfterInsert
 * to track keys. DaoMaster calls createTable and dropTable.
 */
package com.ralvodor.busattence.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "FAIL_CARD". The key column holds the tap time in ms.
 */
public class FailCardDao extends AbstractDao<FailCard, Long> {

    public static final String TABLENAME = "FAIL_CARD";

    /**
     * Properties of entity FailCard. greenDAO reads these fields by reflection, in ordinal order.
     */
    public static class Properties {
        /**
         * _id is INTEGER PRIMARY KEY, so the tap time is the rowid, and two taps in the same
         * millisecond would share one key.
         */
        public final static Property Id = new Property(0, Long.class, "cardId", true, "_id");
        public final static Property CardNum = new Property(1, String.class, "cardNum", false, "CARD_NUM");
    }

    public FailCardDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is true, an existing table is left alone instead of the statement
        // failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"FAIL_CARD\" (" //
                + "\"_id\" INTEGER PRIMARY KEY ," // 0: cardId (tap time)
                + "\"CARD_NUM\" TEXT);"); // 1: cardNum
    }

    /** Drops the database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FAIL_CARD\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, FailCard entity) {
        // Unbound fields stay NULL only because the old bindings are cleared first; a null cardNum
        // is never bound.
        stmt.clearBindings();

        Long cardId = entity.getCardId();
        if (cardId != null) {
            stmt.bindLong(1, cardId);
        }

        String cardNum = entity.getCardNum();
        if (cardNum != null) {
            stmt.bindString(2, cardNum);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column of _id, and cardNum follows at offset + 1.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected FailCard readEntity(Cursor cursor, int offset) {
        return new FailCard( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // cardId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // cardNum
        );
    }

    @Override
    protected void readEntity(Cursor cursor, FailCard entity, int offset) {
        entity.setCardId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCardNum(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected Long updateKeyAfterInsert(FailCard entity, long rowId) {
        // A tap inserted without a time gets the rowid SQLite chose as its key in place of a time.
        entity.setCardId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(FailCard entity) {
        if (entity != null) {
            return entity.getCardId();
        } else {
            return null;
        }
    }

    /**
     * greenDAO 2.1 answers an empty result with the shared Collections.EMPTY_LIST. The callers cast
     * query results to ArrayList, so every result is returned as an ArrayList.
     */
    @Override
    protected List<FailCard> loadAllFromCursor(Cursor cursor) {
        List<FailCard> list = super.loadAllFromCursor(cursor);
        // For example, with no failed taps stored, EMPTY_LIST is replaced by a new empty
        // ArrayList, so casting the result is still possible.
        return list instanceof ArrayList ? list : new ArrayList<FailCard>(list);
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Failed taps have a key, so greenDAO may update their rows from the objects.
        return true;
    }
}
