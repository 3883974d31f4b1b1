// Stand-in for the Newland SDK (not available here): only the members this app calls.
package com.newland.pos.sdk.bean;

import com.newland.pos.sdk.common.TransConst;

/** A message shown to the holder, optionally to confirm or cancel. */
public class MessageTipBean {
    private String title;
    private String content;
    private boolean cancelable;
    private int timeOut;
    private TransConst.StepResult stepResult;
    private boolean result;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public TransConst.StepResult getStepResult() {
        return stepResult;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public boolean getResult() {
        return result;
    }
}
