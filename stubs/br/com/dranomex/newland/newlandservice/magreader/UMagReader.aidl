// Stand-in for the Newland device service app (not available here): only the members this app calls.
package br.com.dranomex.newland.newlandservice.magreader;

import br.com.dranomex.newland.newlandservice.magreader.OnSwipeListener;

interface UMagReader {
    void enableTrack(int track);
    void searchCard(int timeout, OnSwipeListener listener);
    void stopSearch();
}
