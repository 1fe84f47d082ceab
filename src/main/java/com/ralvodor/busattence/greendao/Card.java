package com.ralvodor.busattence.greendao;

/**
 * A registered card. The key is the card number; cardInfo holds the child's data as JSON.
 */
public class Card {

    private Long cardId;
    private String cardInfo;

    public Card() {
    }

    public Card(Long cardId, String cardInfo) {
        this.cardId = cardId;
        this.cardInfo = cardInfo;
    }

    public Long getCardId() {
        return cardId;
    }

    public void setCardId(Long cardId) {
        this.cardId = cardId;
    }

    public String getCardInfo() {
        return cardInfo;
    }

    public void setCardInfo(String cardInfo) {
        this.cardInfo = cardInfo;
    }
}
