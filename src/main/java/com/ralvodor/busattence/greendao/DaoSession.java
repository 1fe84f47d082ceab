/*
 * Supplies one CardDao and one FailCardDao on the same database, built from the DaoConfigs that
 * DaoMaster registered. Each config is cloned before its identity scope is set, so this session's
 * cache of loaded objects is separate from other sessions. registerDao lets the session's generic
 * methods find the DAO by entity class.
 */
package com.ralvodor.busattence.greendao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Holds one DAO of each kind; each session has its own identity scope.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig cardDaoConfig;
    private final DaoConfig failCardDaoConfig;

    private final CardDao cardDao;
    private final FailCardDao failCardDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        cardDaoConfig = daoConfigMap.get(CardDao.class).clone();
        // The type passed to DaoMaster.newSession decides here whether this DAO keeps one object
        // per key for the session's life.
        cardDaoConfig.initIdentityScope(type);

        failCardDaoConfig = daoConfigMap.get(FailCardDao.class).clone();
        failCardDaoConfig.initIdentityScope(type);

        cardDao = new CardDao(cardDaoConfig, this);
        failCardDao = new FailCardDao(failCardDaoConfig, this);

        registerDao(Card.class, cardDao);
        registerDao(FailCard.class, failCardDao);
    }

    public CardDao getCardDao() {
        return cardDao;
    }

    public FailCardDao getFailCardDao() {
        return failCardDao;
    }
}
