// Stand-in for the Newland SDK (not available here): only the members this app calls.
package com.newland.pos.sdk.interfaces;

/** Outcomes of a card read. */
public interface CardListener {
    void onCardSucess();

    void onCardFail();

    void onCardBack();

    void onCardTimeOut();

    void onCardComfrim();

    void onRefreshDate();

    void ToastShow(Object msg);
}
