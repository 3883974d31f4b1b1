// Stand-in for the Newland SDK (not available here): only the members this app calls.
package com.newland.pos.sdk.interfaces;

/** Outcomes of a barcode scan. */
public interface ScanListener {
    void onScanSucess();

    void onScanCancel();
}
