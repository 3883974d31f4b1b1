// Stand-in for the Newland SDK (not available here): only the members this app calls.
package com.newland.pos.sdk.bean;

import com.newland.emv.jni.type.candidate;
import com.newland.pos.sdk.common.TransConst;

/** A menu shown to the holder and the item chosen. */
public class MenuSelectBean {
    private final Object waitObj = new Object();
    private String title;
    private String[] items;
    private candidate[] candidates;
    private TransConst.StepResult stepResult;
    private int itemIndex;

    public void setTitle(String title) {
        this.title = title;
    }

    public String[] getItems() {
        return items;
    }

    public void setItems(String[] items) {
        this.items = items;
    }

    public candidate[] getCandidates() {
        return candidates;
    }

    public void setCandidates(candidate[] candidates) {
        this.candidates = candidates;
    }

    public TransConst.StepResult getStepResult() {
        return stepResult;
    }

    public void setStepResult(TransConst.StepResult stepResult) {
        this.stepResult = stepResult;
    }

    public int getItemIndex() {
        return itemIndex;
    }

    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }

    /** The lock on which the answer to the menu is signalled. */
    public Object getWaitObj() {
        return waitObj;
    }
}
