// Stand-in for the Newland device service app (not available here): only the members this app calls.
package br.com.dranomex.newland.newlandservice.rfreader;

interface OnPassAndActiveListener {
    void onActivate(in byte[] data);
    void onFail(int error);
}
