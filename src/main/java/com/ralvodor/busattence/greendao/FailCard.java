package com.ralvodor.busattence.greendao;

/**
 * A tap that could not be sent. The key is the tap's time in ms; cardNum is the tapped card.
 */
public class FailCard {

    private Long cardId;
    private String cardNum;

    public FailCard() {
    }

    public FailCard(Long cardId, String cardNum) {
        this.cardId = cardId;
        this.cardNum = cardNum;
    }

    public Long getCardId() {
        return cardId;
    }

    public void setCardId(Long cardId) {
        this.cardId = cardId;
    }

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }
}
