/*
 * Gson model of a saved payment card with mask, nickname, expiry string and two expiry flags. It
 * shows the nickname as the list title and the mask as the subtitle. getExpiryWarning turns the
 * flags into a localized message. getCreditCardRest copies id, mask, nickname and expiry into a
 * separate request body, leaving the flags out.
 */
package no.syrorix.skanpark.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import no.syrorix.android.architectureutils.model.Listable;
import no.syrorix.skanpark.R;

/**
 * JSON model for REST call.
 */
public class CreditCard implements Serializable, Listable {

  @SerializedName("id")
  private int cardId;

  @SerializedName("mask")
  private String mask;

  @SerializedName("nickname")
  private String nickname;

  @SerializedName("expiry")
  private String expiry;

  @SerializedName("expired")
  private boolean expired;

  @SerializedName("expiresNextMonth")
  private boolean willExpireNextMonth;

  public void setCardId(int cardId) {
    this.cardId = cardId;
  }

  public void setMask(String mask) {
    this.mask = mask;
  }

  public void setNickname(String nickname) {
    this.nickname = nickname;
  }

  public int getCardId() {
    return cardId;
  }

  public String getMask() {
    return mask;
  }

  public String getNickname() {
    // A null nickname becomes "", so the list title is never null.
    return nickname == null ? "" : nickname;
  }

  public String getExpiry() {
    return expiry;
  }

  public boolean isExpired() {
    return expired;
  }

  public void setExpired(boolean expired) {
    this.expired = expired;
  }

  public boolean isWillExpireNextMonth() {
    return willExpireNextMonth;
  }

  public void setWillExpireNextMonth(boolean willExpireNextMonth) {
    this.willExpireNextMonth = willExpireNextMonth;
  }

  public CreditCardRest getCreditCardRest() {
    // The raw nickname is passed, so a null nickname stays null in the request body, unlike
    // getNickname.
    return new CreditCardRest(cardId, mask, nickname, expiry);
  }

  public String getExpiryWarning(Context context) {
    // Expired takes precedence: if both flags are true only the card_expired text is returned, and
    // with neither flag the result is "".
    if (isExpired())
      return context.getString(R.string.card_expired);
    else if (isWillExpireNextMonth())
        return context.getString(R.string.card_will_expire);
    else
      return "";
  }

  /**
   * Linear scan that returns the first card with a matching id, or null when none matches or the
   * list is empty; a null list throws NullPointerException.
   */
  public static CreditCard getCreditcardById(List<CreditCard> cards, int id) {
    for (CreditCard creditCard : cards) {
      if (creditCard.getCardId() == id)
        return creditCard;
    }
    return null;
  }

  @Override
  public String getTitle(Context context) {
    return getNickname();
  }

  @Override
  public String getSubTitle(Context context) {
    // Unlike the title, the subtitle has no null guard and returns mask as stored.
    return getMask();
  }

  @Override
  public int getIconResourceId(Context context) {
    return R.drawable.ic_credit_card_white_24dp;
  }

  /**
   * JSON model for REST call.
   */
  public class CreditCardRest {
    @SerializedName("id")
    private int cardId;
    @SerializedName("mask")
    private String mask;
    @SerializedName("nickname")
    private String nickname;
    @SerializedName("expiry")
    private String expiry;

    /**
     * The nickName parameter is stored in the nickname field, serialized as "nickname".
     */
    public CreditCardRest(int cardId, String mask, String nickName, String expiry) {
      this.cardId = cardId;
      this.mask = mask;
      this.nickname = nickName;
      this.expiry = expiry;
    }
  }
}
