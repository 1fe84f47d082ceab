/*
 * Maps Card objects to the CARD table for greenDAO. Column 0 is the card number used as the _id
 * key, and column 1 holds the child data as text. greenDAO calls bindValues to write a card,
 * readKey and readEntity to read rows at a cursor offset, and getKey and updateKeyAfterInsert to
 * track keys. DaoMaster calls createTable and dropTable.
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
 * DAO for table "CARD".
 */
public class CardDao extends AbstractDao<Card, Long> {

    public static final String TABLENAME = "CARD";

    /**
     * Properties of entity Card. greenDAO reads these fields by reflection, in ordinal order.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the key column. _id is INTEGER PRIMARY KEY, so the card number is also the
         * SQLite rowid.
         */
        public final static Property Id = new Property(0, Long.class, "cardId", true, "_id");
        public final static Property CardInfo = new Property(1, String.class, "cardInfo", false, "CARD_INFO");
    }

    public CardDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is true, an existing table is left alone instead of the statement
        // failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CARD\" (" //
                + "\"_id\" INTEGER PRIMARY KEY ," // 0: cardId
                + "\"CARD_INFO\" TEXT);"); // 1: cardInfo
    }

    /** Drops the database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CARD\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Card entity) {
        // A null field is never bound, so clearing first makes it NULL rather than a value left
        // from an earlier use of the statement.
        stmt.clearBindings();

        Long cardId = entity.getCardId();
        if (cardId != null) {
            // Statement bind indexes start at 1, while cursor columns count from offset.
            stmt.bindLong(1, cardId);
        }

        String cardInfo = entity.getCardInfo();
        if (cardInfo != null) {
            stmt.bindString(2, cardInfo);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column of _id, and cardInfo follows at offset + 1, matching the
        // ordinals in Properties.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected Card readEntity(Cursor cursor, int offset) {
        return new Card( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // cardId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // cardInfo
        );
    }

    @Override
    protected void readEntity(Cursor cursor, Card entity, int offset) {
        entity.setCardId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCardInfo(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected Long updateKeyAfterInsert(Card entity, long rowId) {
        // A card inserted with a null cardId gets the rowid SQLite chose. With a given id, the
        // rowid equals that card number.
        entity.setCardId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(Card entity) {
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
    protected List<Card> loadAllFromCursor(Cursor cursor) {
        List<Card> list = super.loadAllFromCursor(cursor);
        // For example, a query with no rows yields EMPTY_LIST, which is copied into a new empty
        // ArrayList. A list that is already an ArrayList is returned unchanged.
        return list instanceof ArrayList ? list : new ArrayList<Card>(list);
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Cards have a key, so greenDAO may update an existing row from a Card object.
        return true;
    }
}
