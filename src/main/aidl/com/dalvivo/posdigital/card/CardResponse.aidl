package com.dalvivo.posdigital.card;

parcelable CardResponse;
