package com.dalvivo.posdigital.card;

import com.dalvivo.posdigital.card.ICardCallback;

interface ICardService {
    void searchMag(long timeout, ICardCallback callback);
    void searchChip(long timeout, ICardCallback callback);
    void searchNFC(long timeout, ICardCallback callback);
    void search(long timeout, in String[] searchType, ICardCallback callback);
    void stopAllReaders();
}
