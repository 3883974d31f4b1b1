/*
 * Builds a CardBinder by taking a Card from the stored provider on each get call and wrapping it
 * through newInstance; create is a static shorthand for the constructor.
 */
package com.dalvivo.posdigital.service.card;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CardBinder_Factory implements Factory<CardBinder> {
  private final Provider<Card> cardProvider;

  public CardBinder_Factory(Provider<Card> cardProvider) {
    this.cardProvider = cardProvider;
  }

  @Override
  public CardBinder get() {
    return newInstance(cardProvider.get());
  }

  public static CardBinder_Factory create(Provider<Card> cardProvider) {
    return new CardBinder_Factory(cardProvider);
  }

  public static CardBinder newInstance(Card card) {
    return new CardBinder(card);
  }
}
