/*
 * Wraps a Pinpad and forwards each call to it, returning the delegate's result unchanged. It
 * changes only the callback path: any PinpadOutputHandler argument first goes through
 * PinpadOutputHandlerProtectorProxy.wrap, so the delegate receives whatever that wrapper returns.
 * Calls without a handler pass straight through. Instances come only from the static wrap factory.
 */
package com.alnolix.lar.bc.common.protection;

import com.alnolix.lar.bc.Pinpad;
import com.alnolix.lar.bc.PinpadOutput;
import com.alnolix.lar.bc.PinpadOutputHandler;

/**
 * Delegates to a Pinpad, wrapping output handlers with {@link PinpadOutputHandlerProtectorProxy}.
 */
public class PinpadProtectorProxy extends Pinpad {
    /**
     * Receives every forwarded call; it is set once in the constructor.
     */
    private final Pinpad delegate;

    /**
     * A null delegate gives null rather than a proxy, so callers still need a null check. Wrapping
     * a proxy again nests a second layer.
     */
    public static Pinpad wrap(Pinpad delegate) {
        if (delegate == null) {
            return null;
        }
        return new PinpadProtectorProxy(delegate);
    }

    /**
     * Private, so the null filtering in wrap cannot be bypassed.
     */
    private PinpadProtectorProxy(Pinpad delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean check() {
        return delegate.check();
    }

    @Override
    public int setProperties(String s, Object o) {
        return delegate.setProperties(s, o);
    }

    @Override
    public int open() {
        return delegate.open();
    }

    @Override
    public int close() {
        return delegate.close();
    }

    @Override
    public int close(String s) {
        return delegate.close(s);
    }

    @Override
    public void abort() {
        delegate.abort();
    }

    @Override
    public PinpadOutput getInfo(String s) {
        return delegate.getInfo(s);
    }

    @Override
    public int removeCard(String s, PinpadOutputHandler pinpadOutputHandler) {
        // The handler is re-wrapped on every call. The same pattern holds for getCard, getPIN,
        // checkEvent, genericCmd and chipDirect.
        return delegate.removeCard(s, PinpadOutputHandlerProtectorProxy.wrap(pinpadOutputHandler));
    }

    @Override
    public int resumeGetCard() {
        return delegate.resumeGetCard();
    }

    @Override
    public int getCard(String s, PinpadOutputHandler pinpadOutputHandler) {
        return delegate.getCard(s, PinpadOutputHandlerProtectorProxy.wrap(pinpadOutputHandler));
    }

    @Override
    public int goOnChip(String s, PinpadOutputHandler pinpadOutputHandler) {
        return delegate.goOnChip(s, PinpadOutputHandlerProtectorProxy.wrap(pinpadOutputHandler));
    }

    /**
     * Both goOnChip overloads wrap the handler; the extra strings pass through untouched.
     */
    @Override
    public int goOnChip(String s, String s1, String s2, PinpadOutputHandler pinpadOutputHandler) {
        return delegate.goOnChip(s, s1, s2, PinpadOutputHandlerProtectorProxy.wrap(pinpadOutputHandler));
    }

    /**
     * These overloads return a PinpadOutput directly, so there is no handler to wrap. The handler
     * overload below does wrap its handler.
     */
    @Override
    public PinpadOutput finishChip(String s) {
        return delegate.finishChip(s);
    }

    @Override
    public PinpadOutput finishChip(String s, String s1) {
        return delegate.finishChip(s, s1);
    }

    @Override
    public int finishChip(String s, PinpadOutputHandler pinpadOutputHandler) {
        return delegate.finishChip(s, PinpadOutputHandlerProtectorProxy.wrap(pinpadOutputHandler));
    }

    @Override
    public int getPIN(String s, PinpadOutputHandler pinpadOutputHandler) {
        return delegate.getPIN(s, PinpadOutputHandlerProtectorProxy.wrap(pinpadOutputHandler));
    }

    @Override
    public int display(String s) {
        return delegate.display(s);
    }

    @Override
    public int displayEx(String s) {
        return delegate.displayEx(s);
    }

    @Override
    public int checkEvent(String s, PinpadOutputHandler pinpadOutputHandler) {
        return delegate.checkEvent(s, PinpadOutputHandlerProtectorProxy.wrap(pinpadOutputHandler));
    }

    @Override
    public PinpadOutput encryptBuffer(String s) {
        return delegate.encryptBuffer(s);
    }

    @Override
    public PinpadOutput getDUKPT(String s) {
        return delegate.getDUKPT(s);
    }

    @Override
    public PinpadOutput getTimeStamp(String s) {
        return delegate.getTimeStamp(s);
    }

    /**
     * The three table-load steps are forwarded one by one. The proxy keeps no state, so any order
     * the delegate needs is still up to the caller.
     */
    @Override
    public int tableLoadInit(String s) {
        return delegate.tableLoadInit(s);
    }

    @Override
    public int tableLoadRec(String s) {
        return delegate.tableLoadRec(s);
    }

    @Override
    public int tableLoadEnd() {
        return delegate.tableLoadEnd();
    }

    @Override
    public PinpadOutput defineWKPAN(String s) {
        return delegate.defineWKPAN(s);
    }

    @Override
    public int genericCmd(String s, PinpadOutputHandler pinpadOutputHandler) {
        return delegate.genericCmd(s, PinpadOutputHandlerProtectorProxy.wrap(pinpadOutputHandler));
    }

    @Override
    public int chipDirect(String s, PinpadOutputHandler pinpadOutputHandler) {
        return delegate.chipDirect(s, PinpadOutputHandlerProtectorProxy.wrap(pinpadOutputHandler));
    }

    /**
     * getKey's only argument is the handler, and it is wrapped like the others.
     */
    @Override
    public int getKey(PinpadOutputHandler pinpadOutputHandler) {
        return delegate.getKey(PinpadOutputHandlerProtectorProxy.wrap(pinpadOutputHandler));
    }

    @Override
    public PinpadOutput getKernelVersions() {
        return delegate.getKernelVersions();
    }

    @Override
    public int changeParameter(String s) {
        return delegate.changeParameter(s);
    }

    /**
     * Of the three ownerLock steps, only ownerLock2 takes a handler, so only it gets a wrapped
     * one. ownerLock1 and ownerLock3 pass their strings straight through.
     */
    @Override
    public int ownerLock1(String s) {
        return delegate.ownerLock1(s);
    }

    @Override
    public int ownerLock2(PinpadOutputHandler pinpadOutputHandler) {
        return delegate.ownerLock2(PinpadOutputHandlerProtectorProxy.wrap(pinpadOutputHandler));
    }

    @Override
    public int ownerLock3(String s) {
        return delegate.ownerLock3(s);
    }
}
