/*
 * Keeps failed card swipes in the FailCard table, keyed by swipe time, so they can be saved and
 * later deleted by that same value. Both methods take the session from DaoManager on each call, so
 * DaoManager.initDatabase must have run first.
 */
package com.ralvodor.busattence.util;

import android.database.sqlite.SQLiteConstraintException;

import com.ralvodor.busattence.greendao.DaoSession;
import com.ralvodor.busattence.greendao.FailCard;
import com.ralvodor.busattence.greendao.FailCardDao;
import com.ralvodor.log.LogUtil;

import java.util.List;

public class FailCardStore {

    private static DaoSession daoSession;

    /**
     * 删除
     */
    public static void deleteFailCard(long time_kick) {
        daoSession = DaoManager.getDaoSession();
        // Deletes by primary key, using the same time_kick value that saveFailCard stored.
        daoSession.getFailCardDao().deleteByKey(time_kick);
    }

    /**
     * 保存
     */
    public static void saveFailCard(String cardNum, long time_kick) {
        daoSession = DaoManager.getDaoSession();

        try {
            FailCard failCard = new FailCard();
            // The swipe time goes into the id field and is also the lookup value below. A second
            // save with the same time_kick therefore updates that row, and the newer card number
            // replaces the older one.
            failCard.setCardId(time_kick);
            failCard.setCardNum(cardNum);

            List<FailCard> failCards = daoSession.getFailCardDao().queryBuilder().where(FailCardDao.Properties.Id.eq(time_kick)).list();

            if (failCards != null && failCards.size() > 0) {
                daoSession.getFailCardDao().update(failCard);
            } else {
                daoSession.getFailCardDao().insert(failCard);
            }

            LogUtil.info("保存失败打卡记录成功，cardNum=" + failCard.getCardNum() + " time_kick=" + failCard.getCardId());

        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
