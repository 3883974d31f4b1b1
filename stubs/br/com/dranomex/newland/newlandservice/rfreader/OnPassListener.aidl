// Stand-in for the Newland device service app (not available here): only the members this app calls.
package br.com.dranomex.newland.newlandservice.rfreader;

interface OnPassListener {
    void onCardPass(int cardType);
    void onFail(int error);
}
