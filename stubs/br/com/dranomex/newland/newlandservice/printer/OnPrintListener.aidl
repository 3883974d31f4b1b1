// Stand-in for the Newland device service app (not available here): only the members this app calls.
package br.com.dranomex.newland.newlandservice.printer;

interface OnPrintListener {
    void onFinish();
    void onError(int error);
}
