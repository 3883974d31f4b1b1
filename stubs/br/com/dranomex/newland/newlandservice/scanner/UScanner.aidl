// Stand-in for the Newland device service app (not available here): only the members this app calls.
package br.com.dranomex.newland.newlandservice.scanner;

import android.os.Bundle;
import br.com.dranomex.newland.newlandservice.scanner.OnScanListener;

interface UScanner {
    void startScan(in Bundle param, OnScanListener listener);
}
