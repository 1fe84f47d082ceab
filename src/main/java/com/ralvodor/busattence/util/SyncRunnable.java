/*
 * Saves each entry of a SyncBean through CardStore.saveCardData on whatever thread runs it,
 * logging the entry count before and a completion message after.
 */
package com.ralvodor.busattence.util;

import com.ralvodor.busattence.bean.SyncBean;
import com.ralvodor.log.LogUtil;

final class SyncRunnable implements Runnable {

    final SyncBean syncBean;

    SyncRunnable(SyncBean syncBean) {
        this.syncBean = syncBean;
    }

    @Override
    public void run() {
        LogUtil.debug("幼儿园卡片数据个数:" + syncBean.data.size());
        // syncBean.data must be non-null. An empty list logs 0 and saves nothing.
        for (int i = 0; i < syncBean.data.size(); i++) {
            CardStore.saveCardData(syncBean.data.get(i));
        }
        LogUtil.info("保存卡片数据完毕...");
    }
}
