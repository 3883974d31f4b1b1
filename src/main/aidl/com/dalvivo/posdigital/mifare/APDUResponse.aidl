package com.dalvivo.posdigital.mifare;

parcelable APDUResponse;
