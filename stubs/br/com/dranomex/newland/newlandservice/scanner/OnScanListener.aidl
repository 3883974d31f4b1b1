// Stand-in for the Newland device service app (not available here): only the members this app calls.
package br.com.dranomex.newland.newlandservice.scanner;

interface OnScanListener {
    void onSuccess(String code);
    void onError(int error);
    void onTimeout();
    void onCancel();
}
