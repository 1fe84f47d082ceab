/*
 * Handles the server answer to a card swipe sent under R.string.url_send. A 200 code stores the
 * card record, a 10000 code removes the card locally, and any other code or a network error queues
 * the swipe in FailCardStore keyed by its time. Entries resent from that queue, marked by delay
 * "1", are removed from it once the server settles them. Answers for other tags are ignored.
 */
package com.ralvodor.busattence.activity;

import com.ralvodor.busattence.R;
import com.ralvodor.busattence.bean.KickCardBean;
import com.ralvodor.busattence.util.CardStore;
import com.ralvodor.busattence.util.FailCardStore;
import com.ralvodor.http.AbstractRequestListener;
import com.ralvodor.http.RequestParams;
import com.ralvodor.log.JsonUtil;
import com.ralvodor.log.LogUtil;

import java.util.ArrayList;

/**
 * 划卡回调
 */
class KickCardCallback extends AbstractRequestListener {

    final KickCardActivity activity;

    KickCardCallback(KickCardActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onSuccessParams(int tag, RequestParams reqParams, String response) {
        switch (tag) {
            case R.string.url_send:
                // Values are read back from the sent request, so the result matches the card that
                // was sent.
                String cardNum = reqParams.getParams().get("cardnum");
                String kickTime = reqParams.getParams().get("time_kick");
                String isFailedCard = reqParams.getParams().get("delay");
                LogUtil.log("kick card success,cardNum=" + cardNum + " time_kick=" + kickTime);
                KickCardBean kickCardBean = JsonUtil.fromJson(response, KickCardBean.class);
                // A response that cannot be parsed records nothing, not even a failed swipe.
                if (kickCardBean != null) {
                    if (kickCardBean.respCode == 200) {
                        ArrayList<String> cardNums = new ArrayList<String>();
                        cardNums.add(cardNum);
                        // The single sent card number replaces the list in the response data
                        // before it is saved.
                        kickCardBean.data.cardnums = cardNums;
                        CardStore.saveCardData(kickCardBean.data);
                        // Example: a resend carries delay "1", so after a 200 answer its queued
                        // entry with the same time_kick is deleted; a first-time swipe carries
                        // another value and nothing is deleted.
                        if (1 == Integer.parseInt(isFailedCard)) {
                            FailCardStore.deleteFailCard(Long.parseLong(kickTime));
                        }
                    } else if (kickCardBean.respCode == 10000) {
                        // When daoSession is not available, only the failure queue is touched.
                        if (activity.daoSession != null) {
                            activity.daoSession.getCardDao().deleteByKey(Long.parseLong(cardNum));
                        }
                        if (1 == Integer.parseInt(isFailedCard)) {
                            FailCardStore.deleteFailCard(Long.parseLong(kickTime));
                        }
                    } else {
                        // The swipe is queued under its time for a later resend.
                        FailCardStore.saveFailCard(cardNum, Long.parseLong(kickTime));
                    }
                }
                break;
        }
    }

    @Override
    public void onErrorParams(int tag, RequestParams reqParams, Throwable t) {
        switch (tag) {
            case R.string.url_send:
                LogUtil.log("reqParam=" + reqParams);
                String cardNum = reqParams.getParams().get("cardnum");
                String kickTime = reqParams.getParams().get("time_kick");
                LogUtil.log("kick card fail,cardNum=" + cardNum + " time_kick=" + kickTime);
                // Queued under the same key as an unsettled response, so a later resend can delete
                // it.
                FailCardStore.saveFailCard(cardNum, Long.parseLong(kickTime));
                break;
        }
    }

}
