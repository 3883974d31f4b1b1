/*
 * Polls a payment terminal's card reader for magnetic, chip and contactless cards and hands back a
 * snapshot of what was read. A caller's checkFor marks the requested type as searching in
 * CheckCardManager's static state and makes sure a background worker is running. The worker
 * re-arms the reader with the mask of every searching type whenever a refresh is pending. Reader
 * callbacks either store track data, ATR or UID, marking that type found and the others stopped,
 * or record an error and stop all types. The callback object doubles as the lock for this shared
 * state, and stopCheckFor clears every type and cancels the reader search.
 */
package br.com.talrezo.sunmi.ppcomp;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.sunmi.pay.hardware.aidl.AidlConstants;
import com.sunmi.pay.hardware.aidlv2.readcard.CheckCardCallbackV2;

import org.json.JSONObject;

import sunmi.paylib.SunmiPayKernel;

@SuppressWarnings("unused")
public class CheckCard
{
    // Logs de debug desativados
    private static void CheckLog (String format, Object... args)
    {
    }

    /**
     * Receives the result of the asynchronous checkFor on the thread that did the polling, once
     * per call; the value is null when the timeout was under 50 ms.
     */
    public interface CardInfoCallback
    {
        void cardInfo(CardInfo cardInfo);
    }

    /**
     * Caller-side type codes. startCheckingFor, Found, getStatus and clear match only these single
     * values, so an OR of two falls through as unknown: nothing is searched, found or reported.
     */
    public static final int CARDTYPE_MAG = 0x0001;
    public static final int CARDTYPE_ICC = 0x0002;
    public static final int CARDTYPE_CLS = 0x0004;

    /**
     * Receives the reader's events and is also the monitor that guards every field of
     * CheckCardManager and the building of CardInfo.
     */
    private static CheckCardCallbackV2 mCheckCardCallback = new CheckCardCallbackV2.Stub ()
    {
        @Override
        public void findMagCard (Bundle bundle) throws RemoteException
        {
            // A track is kept only when its error code is 0; a missing error code defaults to -1,
            // so that track stays empty.
            String track1 = "";
            String track2 = "";
            String track3 = "";
            if (bundle.getInt ("track1ErrorCode", -1) == 0) track1 = bundle.getString ("TRACK1", "");
            if (bundle.getInt ("track2ErrorCode", -1) == 0) track2 = bundle.getString ("TRACK2", "");
            if (bundle.getInt ("track3ErrorCode", -1) == 0) track3 = bundle.getString ("TRACK3", "");
            CheckLog ("mCheckCardCallback - findMagCard - Trk1 = [] - Trk2 = [] - Trk3 = []");
            // Marks magnetic found and the other two types stopped, even when every track came
            // back empty.
            CheckCardManager.setTracks (track1, track2, track3);
            Log.d ("BCSunMi v1.42", "mCheckCardCallback - findMagCard");
        }

        @Override
        public void findICCard (String atr) throws RemoteException
        {
            CheckLog ("mCheckCardCallback - findICCard - atr = [%s]", atr);
            CheckCardManager.setATR (atr);
            Log.d ("BCSunMi v1.42", "mCheckCardCallback - findICCard");
        }

        @Override
        public void findRFCard (String uuid) throws RemoteException
        {
            CheckLog ("mCheckCardCallback - findRFCard - atr = [%s]", uuid);
            // The contactless identifier is stored as the UID data.
            CheckCardManager.setUID (uuid);
            Log.d ("BCSunMi v1.42", "mCheckCardCallback - findRFCard");
        }

        @Override
        public void onError (int code, String msg) throws RemoteException
        {
            // Only logs; the status of the searching types is left as it is.
            CheckLog ("mCheckCardCallback - onError - Code = [%d]", code);
            Log.d ("BCSunMi v1.42", "mCheckCardCallback - onError - Code = [" + code + "]");
        }
        @Override
        public void findICCardEx(Bundle info) throws RemoteException
        {
            // Stores nothing, so a card reported through this callback never shows up in checkFor.
            CheckLog ("mCheckCardCallback - findICCardEx");
            Log.d ("BCSunMi v1.42", "mCheckCardCallback - findICCardEx");
        }
        @Override
        public void findRFCardEx(Bundle info) throws RemoteException
        {
            CheckLog ("mCheckCardCallback - findRFCardEx");
            Log.d ("BCSunMi v1.42", "mCheckCardCallback - findRFCardEx");
        }

        @Override
        public void onErrorEx(Bundle error) throws RemoteException
        {
            // cardType here is the reader's own type value, which setStatus compares against
            // AidlConstants values, not against CARDTYPE_*.
            int cardType = error.getInt ("cardType");
            int errCode = error.getInt ("code");
            String description = error.getString ("message");
            CheckLog ("mCheckCardCallback - onErrorEx - cardType = [%d] - errCode = [%d] - description = [%s]", cardType, errCode, description);
            // setStatus stops all three types, so the next checkFor for a type without an error
            // arms the search again.
            CheckCardManager.setStatus (cardType, errCode);
            Log.d ("BCSunMi v1.42", "mCheckCardCallback - onErrorEx - cardType = [" + cardType + "] - errCode = [" + errCode + "]");
        }
    };

    /**
     * Starts one new thread per call, which runs the blocking timed checkFor and passes its result
     * to the callback.
     */
    public static void checkFor (final int cardType, final CardInfoCallback cardInfoCallback, final int timeoutMS)
    {
        new Thread (new Runnable ()
        {
            @Override
            public void run ()
            {
                cardInfoCallback.cardInfo (checkFor (cardType, timeoutMS));
            }
        }).start ();
    }

    /**
     * This polls every 50 ms for timeoutMS / 50 attempts, so 1000 ms gives 20 attempts. A timeout
     * under 50 runs no attempt and returns null. On timeout it returns the last CardInfo, with
     * nothing found and error 0. An interrupt is swallowed and polling continues.
     */
    public static CardInfo checkFor (int cardType, int timeoutMS)
    {
        // Stays null only when the loop runs zero times.
        CardInfo cardInfo = null;
        for (int retryCount = 0; retryCount < timeoutMS / 50; retryCount ++)
        {
            cardInfo = checkFor (cardType);
            // Example: if an error is reported on the third attempt, the method returns after two
            // 50 ms sleeps.
            if (cardInfo.getErr () != 0 || cardInfo.cardFound ()) break;
            try
            {
                Thread.sleep (50);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace ();
            }
        }
        return cardInfo;
    }

    /**
     * Building the CardInfo reads and resets this type's error. If a card was found, it also takes
     * the card data and clears the type. A new search is requested only when neither a card nor an
     * error was reported. The worker thread is started on the first call, and replaced by a new
     * one that re-arms the searches when it has ended.
     */
    public static synchronized CardInfo checkFor (int cardType)
    {
        CardInfo cardInfo = new CardInfo (cardType);
        // The constructor has already consumed this type's error. A type that just failed is
        // therefore not re-armed on this call; the next call sees error 0 and arms it.
        if (cardInfo.cardFound () == false && cardInfo.getErr () == 0)
        {
            // Has no effect while any type holds an unclaimed card or while this type is already
            // searching.
            CheckCardManager.startCheckingFor (cardType);
        }
        if (CheckCardManager.thread.isAlive () == false)
        {
            // A NEW thread is the one created with the class, and it is started as is. Any other
            // state here means the thread has ended, because a started thread that is no longer
            // alive is terminated, and a terminated Thread cannot be restarted.
            if (CheckCardManager.thread.getState () != Thread.State.NEW)
            {
                CheckCardManager.thread = new Thread (CheckCardManager.worker);
                // Forces the new worker to re-arm, even if startCheckingFor found the type already
                // searching and queued no refresh.
                CheckCardManager.mRefreshSearch = true;
            }
            CheckCardManager.thread.start ();
        }
        if (cardInfo.cardFound ())
        {
            CheckLog("<checkFor - cardType [%d] Found>", cardType);
        }
        if (cardInfo.getErr () != 0)
        {
            CheckLog("<checkFor - cardType [%d] Error [%d]>", cardType, cardInfo.getErr ());
        }
        return cardInfo;
    }

    /**
     * Clears every type, then cancels the reader search. The cancel happens under the lock, so it
     * cannot interleave with the worker's cancel-and-arm sequence.
     */
    public static void stopCheckFor ()
    {
        CheckLog ("<stopCheckFor>");

        // Each clear also drops mRefreshSearch, so a refresh queued before this call is never
        // acted on.
        CheckCardManager.clear (CARDTYPE_ICC);
        CheckCardManager.clear (CARDTYPE_CLS);
        CheckCardManager.clear (CARDTYPE_MAG);
        try
        {
            synchronized (mCheckCardCallback)
            {
                CheckLog("CLEAR-</cancelCheckCard ()>");
                SunmiPayKernel.getInstance ().mReadCardOptV2.cancelCheckCard ();
                CheckLog("CLEAR-</cancelCheckCard () !!!>");
            }
        }
        catch (RemoteException e)
        {
            e.printStackTrace ();
        }
    }

    /**
     * Asks the reader whether a card is present now. Only CLS and ICC are supported, the code
     * treats a status of 2 as present, and any other type, including MAG, reads as absent.
     */
    public static boolean checkPresence (int cardType)
    {
        boolean present = true;
        try
        {
            if (cardType == CARDTYPE_CLS)
            {
                // A single query, with no retry.
                int status = SunmiPayKernel.getInstance ().mReadCardOptV2.getCardExistStatus (AidlConstants.CardType.NFC.getValue ());
                if (status == 2) CheckLog("</checkPresence - CLESS - Presente>");
                present = (status == 2);
            }
            else
            {
                if (cardType == CARDTYPE_ICC)
                {
                    // A verificação da ICC é feita com 3 tentativas e atrasos de 100 ms
                    present = false;
                    int status = 0;
                    for (int retryCount = 0; retryCount < 3; retryCount++)
                    {
                        // The first attempt runs without a delay, so at most about 200 ms is spent
                        // sleeping. An interrupt only cuts a sleep short; the query still runs.
                        if (retryCount > 0)
                        {
                            try
                            {
                                Thread.sleep (100);
                            }
                            catch (InterruptedException e)
                            {
                                CheckLog("</checkPresence [%d] - Exception>", retryCount);
                                Log.d("BCSunMi v1.42", "checkPresence (IC, " + retryCount + ") - Exception");
                            }
                        }
                        status = SunmiPayKernel.getInstance ().mReadCardOptV2.getCardExistStatus (
                            AidlConstants.CardType.IC.getValue ());
                        if (status == 2)
                        {
                            present = true;
                            CheckLog("</checkPresence (%d) - ICC - Presente>", retryCount);
                            break;
                        }
                        CheckLog("</checkPresence (%d) - ICC - (%d)>", retryCount, status);
                        Log.d("BCSunMi v1.42", "checkPresence (IC, " + retryCount + ") = (" + status + ")");
                    }
                }
                else
                {
                    CheckLog("</checkPresence - Paramtro Invalid>");
                    present = false;
                }
            }
        }
        catch (RemoteException e)
        {
            CheckLog("</checkPresence - cardType [%d] - Exception>", cardType);
            e.printStackTrace ();
            // A failed reader call counts as absent.
            present = false;
        }
        return present;
    }

    /**
     * Tracks, for each type, a STOP, SEARCHING or FOUND status plus its last error code. It also
     * holds one shared set of card data strings. Only the fields of the type that was found are
     * fresh: CardInfo copies all five, so the others still hold whatever an earlier card left.
     */
    private static class CheckCardManager
    {
        private static final int SEARCH_TIMEOUT = 120;

        private static final int STATUS_STOP = 0;
        private static final int STATUS_SEARCHING = 1;
        private static final int STATUS_FOUND = 2;

        private static final int DATA_TRK1 = 0;
        private static final int DATA_TRK2 = 1;
        private static final int DATA_TRK3 = 2;
        private static final int DATA_ATR = 3;
        private static final int DATA_UID = 4;

        /**
         * The worker runs forever, checking every 50 ms for a pending refresh. On a refresh it
         * cancels the current search, waits 50 ms, and re-arms with the mask of every type still
         * searching. The lock is held across all three steps, so callbacks that update state wait
         * until the search is re-armed. An interrupt or a RemoteException ends the loop, and the
         * next checkFor starts a new worker.
         */
        private static Runnable worker = new Runnable ()
        {
            @Override
            public void run ()
            {
                // Runs once each time a worker starts, before the loop.
                disableBuzzer ();
                try
                {
                    for (;;)
                    {
                        synchronized (mCheckCardCallback)
                        {
                            // Reads and clears the flag under the lock. Setters also take the
                            // lock, so a refresh they queue lands either before this read or on
                            // the next pass.
                            if (refreshCheck ())
                            {
                                CheckLog ("</Checking for cardType = [%d]>", getCardTypes ());
                                CheckLog("NEWCHECK-</cancelCheckCard ()>");
                                SunmiPayKernel.getInstance ().mReadCardOptV2.cancelCheckCard ();
                                CheckLog("NEWCHECK-</cancelCheckCard () !!!>");
                                Thread.sleep (50);
                                // The mask is taken at the moment of re-arming, so types that
                                // started or stopped searching since the last arm are included or
                                // dropped here.
                                SunmiPayKernel.getInstance ().mReadCardOptV2.checkCardEx (getCardTypes (), 8, 1, mCheckCardCallback, SEARCH_TIMEOUT);
                                CheckLog ("</Checking for cardType = [%d]> !!!", getCardTypes ());
                                Log.d ("BCSunMi v1.42", "Checking for cardType = [" + getCardTypes () + "]");
                            }
                        }
                        // This sleep is outside the lock, so callers and callbacks can take it
                        // between passes.
                        Thread.sleep (50);
                    }
                }
                catch (InterruptedException | RemoteException e)
                {
                    e.printStackTrace ();
                }
            }
        };

        /**
         * Created unstarted; the first checkFor starts it, and later calls replace it once it has
         * ended.
         */
        private static Thread thread = new Thread (worker);
        private static String mTrack1 = "";
        private static String mTrack2 = "";
        private static String mTrack3 = "";
        private static String mATR = "";
        private static String mUID = "";
        private static int mMagStatus = STATUS_STOP;
        private static int mIccStatus = STATUS_STOP;
        private static int mClsStatus = STATUS_STOP;
        /**
         * A value of 0 means no error. A nonzero value is kept until getStatus reads it, or until
         * clear or setStatus resets it.
         */
        private static int mErrorICC = 0;
        private static int mErrorCLS = 0;
        private static int mErrorMAG = 0;
        /**
         * Set by startCheckingFor and checkFor, consumed by refreshCheck, and dropped by clear.
         */
        private static boolean mRefreshSearch = false;

        /**
         * For an unknown type no status changes, but the pending refresh is still dropped.
         */
        private static void clear (int cardType)
        {
            synchronized (mCheckCardCallback)
            {
                switch (cardType)
                {
                    case CARDTYPE_MAG:
                        mMagStatus = STATUS_STOP;
                        mErrorMAG = 0;
                        break;
                    case CARDTYPE_ICC:
                        mIccStatus = STATUS_STOP;
                        mErrorICC = 0;
                        break;
                    case CARDTYPE_CLS:
                        mClsStatus = STATUS_STOP;
                        mErrorCLS = 0;
                        break;
                }                               // No Default Case
                CheckLog("[clear(%d)-mRefreshSearch-FALSE]", cardType);
                mRefreshSearch = false;
            }
        }

        private static void startCheckingFor (int cardType)
        {
            synchronized (mCheckCardCallback)
            {
                // While any type holds an unclaimed card, no new search starts. For example, with
                // a swiped magnetic card not yet read through checkFor(MAG), checkFor(ICC) only
                // logs here.
                if (mIccStatus != STATUS_FOUND && mClsStatus != STATUS_FOUND && mMagStatus != STATUS_FOUND)
                {
                    switch (cardType)
                    {
                        case CARDTYPE_MAG:
                            // Polling calls this every 50 ms. Returning without a refresh keeps a
                            // running reader search from being cancelled and re-armed on each
                            // poll.
                            if (mMagStatus == STATUS_SEARCHING) return;
                            mMagStatus = STATUS_SEARCHING;
                            mRefreshSearch = true;
                            CheckLog("[startCheckingFor]-CARDTYPE_MAG");
                            return;
                        case CARDTYPE_ICC:
                            if (mIccStatus == STATUS_SEARCHING) return;
                            mIccStatus = STATUS_SEARCHING;
                            mRefreshSearch = true;
                            CheckLog("[startCheckingFor]-CARDTYPE_ICC");
                            return;
                        case CARDTYPE_CLS:
                            if (mClsStatus == STATUS_SEARCHING) return;
                            mClsStatus = STATUS_SEARCHING;
                            mRefreshSearch = true;
                            CheckLog("[startCheckingFor]-CARDTYPE_CLS");
                            return;
                    }
                    CheckLog("[startCheckingFor]-CARDTYPE_???=[%d]", cardType);
                    return;
                }
                CheckLog("[startCheckingFor]-CARDTYPE(%d,%d,%d)", mIccStatus, mClsStatus, mMagStatus);
            }
        }

        /**
         * Takes no lock of its own; its caller in CardInfo holds it.
         */
        private static boolean Found (int cardType)
        {
            switch (cardType)
            {
                case CARDTYPE_MAG:
                    return mMagStatus == STATUS_FOUND;
                case CARDTYPE_ICC:
                    return mIccStatus == STATUS_FOUND;
                case CARDTYPE_CLS:
                    return mClsStatus == STATUS_FOUND;
            }
            return false;
        }

        /**
         * Translates SEARCHING types into the reader's bitmask. For example, with ICC and CLS
         * searching, the result is the IC value ORed with the NFC value.
         */
        private static int getCardTypes ()
        {
            int cardType = 0;
            if (mIccStatus == STATUS_SEARCHING) cardType |= AidlConstants.CardType.IC.getValue ();
            if (mClsStatus == STATUS_SEARCHING) cardType |= AidlConstants.CardType.NFC.getValue ();
            if (mMagStatus == STATUS_SEARCHING) cardType |= AidlConstants.CardType.MAGNETIC.getValue ();
            return cardType;
        }

        private static boolean refreshCheck ()
        {
            boolean refreshSearch = mRefreshSearch;
            mRefreshSearch = false;
            return refreshSearch;
        }

        /**
         * Stores the error only under the reader type it matches; an unmatched type stores
         * nothing. Errors with codes in the first list are wiped at once, so checkFor sees 0 and
         * re-arms on its next call. Codes in the second list are wiped the same way after a 100 ms
         * pause taken while holding the lock, which blocks callers and the worker for that time.
         */
        private static void setStatus (int cardType, int errCode)
        {
            synchronized (mCheckCardCallback)
            {
                if (cardType == AidlConstants.CardType.IC.getValue ()) mErrorICC = errCode;
                if (cardType == AidlConstants.CardType.NFC.getValue ()) mErrorCLS = errCode;
                if (cardType == AidlConstants.CardType.MAGNETIC.getValue ()) mErrorMAG = errCode;
                if (errCode == -30005 || errCode == -30001 || errCode == -20001)
                {
                    mErrorMAG = 0;
                    mErrorCLS = 0;
                    mErrorICC = 0;
                }
                else if (errCode == -10103 || errCode == -10104 || errCode == -10105
                    || errCode == -10106 || errCode == -10107 || errCode == -10108)
                {
                    try
                    {
                        Thread.sleep (100);             // Waiting 100ms to reset all error codes
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace ();
                    }
                    mErrorMAG = 0;
                    mErrorCLS = 0;
                    mErrorICC = 0;
                }
                // All three types stop here, including a type marked found but not yet read.
                mMagStatus = STATUS_STOP;
                mClsStatus = STATUS_STOP;
                mIccStatus = STATUS_STOP;
                CheckLog("[setStatus]-STATUS_STOP");
            }
        }

        /**
         * Read-and-reset. An unknown type returns 0 and resets nothing.
         */
        private static int getStatus (int cardType)
        {
            int status = 0;
            synchronized (mCheckCardCallback)
            {
                switch (cardType)
                {
                    case CARDTYPE_MAG:
                        status = mErrorMAG;
                        mErrorMAG = 0;
                        return status;
                    case CARDTYPE_ICC:
                        status = mErrorICC;
                        mErrorICC = 0;
                        return status;
                    case CARDTYPE_CLS:
                        status = mErrorCLS;
                        mErrorCLS = 0;
                        return status;
                }                               // No Default Case
            }
            return status;
        }

        /**
         * Does not queue a refresh; the type that was found stays FOUND until its own checkFor
         * reads and clears it.
         */
        private static void setTracks (String track1, String track2, String track3)
        {
            synchronized (mCheckCardCallback)
            {
                mTrack1 = track1;
                mTrack2 = track2;
                mTrack3 = track3;
                mMagStatus = STATUS_FOUND;
                mClsStatus = STATUS_STOP;
                mIccStatus = STATUS_STOP;
            }
        }

        private static void setATR (String atr)
        {
            synchronized (mCheckCardCallback)
            {
                mATR = atr;
                mIccStatus = STATUS_FOUND;
                mClsStatus = STATUS_STOP;
                mMagStatus = STATUS_STOP;
            }
        }

        private static void setUID (String uid)
        {
            synchronized (mCheckCardCallback)
            {
                mUID = uid;
                mClsStatus = STATUS_FOUND;
                mIccStatus = STATUS_STOP;
                mMagStatus = STATUS_STOP;
            }
        }

        /**
         * Takes no lock of its own and is called from CardInfo while the lock is held. An unknown
         * index returns an empty string.
         */
        private static String getData (int dataType)
        {
            switch (dataType)
            {
                case DATA_TRK1:
                    return mTrack1;
                case DATA_TRK2:
                    return mTrack2;
                case DATA_TRK3:
                    return mTrack3;
                case DATA_ATR:
                    return mATR;
                case DATA_UID:
                    return mUID;
            }
            return "";
        }

        /**
         * Reads the "Reserved" system parameter as JSON, or starts a new object when it is empty,
         * then sets buzzer to 0 and writes it back, keeping its other keys. Any exception,
         * including unparsable JSON, is printed and the parameter is left unchanged.
         */
        private static void disableBuzzer()
        {
            try
            {
                JSONObject json = new JSONObject ();
                String jsonString = SunmiPayKernel.getInstance().mBasicOptV2.getSysParam("Reserved");
                if (!TextUtils.isEmpty(jsonString)) json = new JSONObject(jsonString);
                json.put ("buzzer", 0);
                SunmiPayKernel.getInstance().mBasicOptV2.setSysParam("Reserved", json.toString ());
            }
            catch (Exception e)
            {
                e.printStackTrace ();
            }
        }
    }

    /**
     * A snapshot taken once at construction and never changed afterwards. Its constructor is
     * private, so only CheckCard builds it.
     */
    public static class CardInfo
    {
        private boolean mFound = false;
        private String mTrack1 = "";
        private String mTrack2 = "";
        private String mTrack3 = "";
        private String mATR = "";
        private String mUID = "";
        private int mStatus = 0;

        private CardInfo (int cardType)
        {
            // The whole snapshot is taken under one lock hold, so no callback can change state
            // between these steps. getStatus and clear lock the same monitor again, which works
            // because Java monitors are reentrant.
            synchronized (mCheckCardCallback)
            {
                mStatus = CheckCardManager.getStatus (cardType);
                if (CheckCardManager.Found (cardType))
                {
                    CheckLog("CheckCardManager.Found [cardType=%d]", cardType);
                    mFound = true;
                    mTrack1 = CheckCardManager.getData (CheckCardManager.DATA_TRK1);
                    mTrack2 = CheckCardManager.getData (CheckCardManager.DATA_TRK2);
                    mTrack3 = CheckCardManager.getData (CheckCardManager.DATA_TRK3);
                    mATR = CheckCardManager.getData (CheckCardManager.DATA_ATR);
                    mUID = CheckCardManager.getData (CheckCardManager.DATA_UID);
                    CheckCardManager.clear (cardType);
                }
            }
        }

        public Boolean cardFound ()
        {
            return mFound;
        }

        public String getTrack1 ()
        {
            return mTrack1;
        }

        public String getTrack2 ()
        {
            return mTrack2;
        }

        public String getTrack3 ()
        {
            return mTrack3;
        }

        public String getATR ()
        {
            return mATR;
        }

        public String getUID ()
        {
            return mUID;
        }

        /**
         * Returns the error code from the reader, or 0 when there was none.
         */
        public int getErr ()
        {
            return mStatus;
        }
    }
}
