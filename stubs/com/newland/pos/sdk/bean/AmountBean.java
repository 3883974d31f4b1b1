// Stand-in for the Newland SDK (not available here): only the members this app calls.
package com.newland.pos.sdk.bean;

import com.newland.pos.sdk.common.TransConst;

/** An amount asked of the holder. */
public class AmountBean {
    private String title;
    private String content;
    private long amount;
    private TransConst.StepResult stepResult;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public TransConst.StepResult getStepResult() {
        return stepResult;
    }

    public void setStepResult(TransConst.StepResult stepResult) {
        this.stepResult = stepResult;
    }
}
