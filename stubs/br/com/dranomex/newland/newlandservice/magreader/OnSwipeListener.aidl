// Stand-in for the Newland device service app (not available here): only the members this app calls.
package br.com.dranomex.newland.newlandservice.magreader;

import android.os.Bundle;

interface OnSwipeListener {
    void onSuccess(in Bundle track);
    void onError(int error);
    void onTimeout();
}
