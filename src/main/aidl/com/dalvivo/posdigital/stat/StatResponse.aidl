package com.dalvivo.posdigital.stat;

parcelable StatResponse;
