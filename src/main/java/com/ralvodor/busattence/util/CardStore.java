/*
 * Stores synced card entries in the local database as one Card row per card number, each row
 * holding the whole entry serialized as JSON. syncCardsAsync takes the DAO session from DaoManager
 * and starts a new thread running a SyncRunnable, which calls saveCardData for each entry.
 * DaoManager.initDatabase must have run first, otherwise the session is null.
 */
package com.ralvodor.busattence.util;

import android.database.sqlite.SQLiteConstraintException;

import com.ralvodor.busattence.bean.SyncBean;
import com.ralvodor.busattence.greendao.Card;
import com.ralvodor.busattence.greendao.CardDao;
import com.ralvodor.busattence.greendao.DaoSession;
import com.ralvodor.log.JsonUtil;

import java.util.List;

public class CardStore {

    private static DaoSession daoSession;

    /**
     * 用户数据保存
     */
    public static void saveCardData(SyncBean.DataEntity cardData) {
        // Picks up the session lazily when saveCardData runs before syncCardsAsync has set it.
        if (daoSession == null) {
            daoSession = DaoManager.getDaoSession();
        }

        // One JSON string is shared by every card number in the entry, so all of its rows carry
        // identical card info.
        String jsonData = JsonUtil.toJson(cardData);

        List<String> cardIds = cardData.cardnums;
        if (null != cardIds && cardIds.size() > 0) {
            for (int i = 0; i < cardIds.size(); i++) {
                Card card = new Card();
                try {
                    // A number that is not a valid long throws NumberFormatException, which the
                    // generic catch below handles. Only that number is skipped and the loop goes
                    // on.
                    long cardId = Long.parseLong(cardIds.get(i));
                    card.setCardId(cardId);
                    card.setCardInfo(jsonData);
                    // If the query finds a row it is updated, otherwise a new row is inserted.
                    List<Card> cards = daoSession.getCardDao().queryBuilder().where(CardDao.Properties.Id.eq(cardId)).list();
                    if (cards != null && cards.size() > 0) {
                        daoSession.getCardDao().update(card);
                    } else {
                        daoSession.getCardDao().insert(card);
                    }
                } catch (SQLiteConstraintException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void syncCardsAsync(SyncBean syncBean) {
        // The session is refreshed here on the caller's thread, before the worker thread starts
        // using it.
        daoSession = DaoManager.getDaoSession();
        if (null != syncBean) {
            Thread thread = new Thread(new SyncRunnable(syncBean));
            thread.start();
        }
    }
}
