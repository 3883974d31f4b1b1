package com.dalvivo.posdigital.info;

parcelable InfoResponse;
