package android.os;

// Declares the framework parcelable for the aidl tool (Debian ships no framework.aidl).
parcelable Bundle;
