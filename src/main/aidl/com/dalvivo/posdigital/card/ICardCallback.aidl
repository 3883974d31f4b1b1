package com.dalvivo.posdigital.card;

import com.dalvivo.posdigital.card.CardResponse;

interface ICardCallback {
    void onCard(in CardResponse response);
    void onError(String message);
}
