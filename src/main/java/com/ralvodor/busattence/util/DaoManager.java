/*
 * Holds the single greenDAO session for the database named "card-db". initDatabase opens the
 * database writable and must run before any store asks for the session.
 */
package com.ralvodor.busattence.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ralvodor.busattence.greendao.DaoMaster;
import com.ralvodor.busattence.greendao.DaoSession;
import com.ralvodor.busattence.greendao.DevOpenHelper;

public class DaoManager {

    private static DaoSession daoSession;

    /**
     * Returns null until initDatabase has been called. Calling initDatabase again replaces the
     * session with a new one.
     */
    public static DaoSession getDaoSession() {
        return daoSession;
    }

    public static void initDatabase(Context context) {
        DevOpenHelper helper = new DevOpenHelper(context, "card-db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }
}
