// Stand-in for the Newland device service app (not available here): only the members this app calls.
package br.com.dranomex.newland.newlandservice.icreader;

import br.com.dranomex.newland.newlandservice.icreader.OnInsertListener;

interface UICCpuReader {
    void searchCard(OnInsertListener listener);
    void stopSearch();
}
