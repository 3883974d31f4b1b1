/*
 * Runs one card read at a time on the terminal and turns its asynchronous callbacks into a
 * blocking call. waitCard sets the allowed input modes on the shared CardBean, clears the previous
 * result and starts the check. It then sleeps on the receivedCard monitor. Each listener callback,
 * or abortWait from another thread, writes resultCode, sets cardDone and notifies to release it.
 * The timeout and input mode stay on cardBean between calls.
 */
package br.com.dranomex.bc.card;

import android.util.Log;

import com.newland.ndk.NdkApiManager;
import com.newland.pos.sdk.bean.CardBean;
import com.newland.pos.sdk.card.CardModule;
import com.newland.pos.sdk.interfaces.CardListener;

public class CardManager implements CardListener {

	CardBean cardBean;
	private CardModule cardModule;

	ReceivedCard receivedCard = new ReceivedCard();
	// Set, under the receivedCard lock, by every callback that notifies: waitCard() waits until it is set.
	private boolean cardDone;

	public CardManager() {
		cardBean = new CardBean();
		cardBean.setIsComfrim(false);
		// The CardType values are bit flags: 4 | 2 | 8 gives 14, which allows chip, swipe and
		// contactless input.
		cardBean.setInputMode(CardType.ICCARD.value |CardType.SWIPE.value | CardType.RFCARD.value );
		cardBean.setTimeOut(60);
		cardModule = new CardModule(cardBean, this);
		try {
			cardModule.initData();
		}
		catch (Exception e){
			Log.d("CardManager", e.getMessage());
		}
	}

	/**
	 * Each value is the bit used in the CardBean input mode. The same numbers come back from
	 * getTrueInput() when a read succeeds.
	 */
	public static enum CardType {
		ICCARD(4), SWIPE(2), RFCARD(8);
		int value;
		CardType(int value){this.value = value;}
	}

	public static class ReceivedCard {
		// Result code from terminal
		public int resultCode;
		// Card input type
		public CardType type;
		// Card company Info
		public String pan;
		public String track1;
		public String track2;
		public String track3;
		
	}

	/**
	 * The RF flag overrides any input mode set earlier: true gives 14 and false gives 6. The
	 * timeout is whatever was last put on cardBean, which is 60 until an overload changes it.
	 */
	public ReceivedCard waitCard(boolean RF) {
		
		if ( RF )
			cardBean.setInputMode(CardType.ICCARD.value | CardType.SWIPE.value | CardType.RFCARD.value);
		else
			cardBean.setInputMode(CardType.ICCARD.value | CardType.SWIPE.value);
		
		cardModule.setBean(cardBean);
		// Reset before starting, so only a callback from this new read can end the wait.
		cardDone = false;
		receivedCard.pan = receivedCard.track1 = receivedCard.track2 = receivedCard.track3 = null;
		cardModule.startCheckCard();
		// Block until one of the card callbacks notifies, even if it came before this wait
		synchronized(receivedCard) {
			// On interrupt, the interrupt flag is restored and abortWait sets resultCode 13 and
			// cardDone. The monitor is reentrant, so the nested synchronized block there does not
			// block, and the method returns the aborted result.
			try{while(!cardDone) receivedCard.wait();}catch(InterruptedException e){Thread.currentThread().interrupt(); abortWait();}
		}
		
		// The same ReceivedCard instance is returned on every call. pan and the tracks are written
		// only for swipe reads; they are cleared before each read, so after an IC or RF read they
		// are null.
		return receivedCard;
	}
	
	/**
	 * The new timeout stays on cardBean for later calls that do not pass one.
	 */
	public ReceivedCard waitCard(boolean RF, int timeout) {
		cardBean.setTimeOut(timeout);
		return waitCard(RF);
	}
	
	/**
	 * mode decides only the RF flag through bit 8. waitCard(boolean) then sets the input mode
	 * itself, so mode 12 gives RF true and input mode 14.
	 */
	public ReceivedCard waitCard(int mode, int timeout) {
		cardBean.setInputMode(mode);
		boolean rfEnabled = ((mode & 8) != 0); 
		cardBean.setTimeOut(timeout);
		return waitCard(rfEnabled);
	}

	/**
	 * Ends a pending waitCard from another thread, with resultCode 13, the same code onCardBack
	 * reports.
	 */
	public void abortWait(){
		receivedCard.resultCode = 13;
		cardModule.cancelCheckCard();
		Log.d("CardManager:","Abort card wait");
		synchronized(receivedCard) {
			try{cardDone = true; receivedCard.notify();}catch(Exception e){}
		}
	}
	
	public boolean isCardPresent(){
		NdkApiManager ndkApiManager = NdkApiManager.getNdkApiManager();
		int[] pSt = new int[1];
		// The detect call writes the slot status into pSt[0].
		ndkApiManager.getIcCard().NDK_IccDetect(pSt);
		try {
			// Only bit 0 is tested: a status of 0x03 gives true, and 0x02 gives false.
			return (pSt[0] & 0x01) == 1;
		}
		catch(Exception e){return false;}
	}
	/**
	 * 卡片读取成功时的处理流程
	 */
	@Override
	public void onCardSucess() {
		Log.d("onCardSucess", "ok");
		Log.d("onCardSucess","Card["+cardBean.getTrueInput()+"]");
		// getTrueInput() uses the CardType bit values. Any other value leaves type as it was after
		// the previous read.
		switch (cardBean.getTrueInput()) {
			case 2:
				receivedCard.type         = CardType.SWIPE;
				receivedCard.pan          = cardBean.getPan();
				receivedCard.track1       = cardBean.getTk1();
				receivedCard.track2       = cardBean.getTk2();
				receivedCard.track3       = cardBean.getTk3();
				break;
			case 4:
				receivedCard.type         = CardType.ICCARD;
				break;
			case 8:
				receivedCard.type         = CardType.RFCARD;
				break;
		}
		receivedCard.resultCode = 0;
		synchronized(receivedCard) {
			try{cardDone = true; receivedCard.notify();}catch(Exception e){}
		}
	}

	/**
	 * 卡片读取失败时的处理流程
	 */
	@Override
	public void onCardFail() {
		Log.d("CardManager:","Card read fail");
		// A failed swipe reports 41, and a failure with any other input reports 61.
		if(cardBean.getTrueInput() == 2) { 
			receivedCard.resultCode = 41;
		}
		else {
			receivedCard.resultCode = 61;
		}
		synchronized(receivedCard) {
			try{cardDone = true; receivedCard.notify();}catch(Exception e){}
		}
	}

	/**
	 * 用户取消操作时的处理流程
	 */
	@Override
	public void onCardBack() {
		Log.d("CardManager:","Card read back");
		// The check is cancelled before the waiter is released, as abortWait also does.
		cardModule.cancelCheckCard();
		receivedCard.resultCode = 13;
		synchronized(receivedCard) {
			try{cardDone = true; receivedCard.notify();}catch(Exception e){}
		}
	}

	/**
	 * 读卡超时时的处理流程
	 */
	@Override
	public void onCardTimeOut() {
		Log.d("CardManager:","Card read Timeout");
		receivedCard.resultCode = 12;
		synchronized(receivedCard) {
			try{cardDone = true; receivedCard.notify();}catch(Exception e){}
		}
	}

	/**
	 * 用户确认时的处理流程
	 */
	@Override
	public void onCardComfrim() {
		Log.d("CardManager:","Card confirm");
		receivedCard.resultCode = 76;
		synchronized(receivedCard) {
			try{cardDone = true; receivedCard.notify();}catch(Exception e){}
		}
	}

	/**
	 * 重新读卡时的处理流程
	 */

	@Override
	public void onRefreshDate() {
		Log.d("onRefreshDate", "ok");
		receivedCard.resultCode = -1;
		synchronized(receivedCard) {
			try{cardDone = true; receivedCard.notify();}catch(Exception e){}
		}
	}

	@Override
	public void ToastShow(Object arg0) {
		// This callback does not set cardDone or notify, so it never ends a wait, and a later
		// callback overwrites this resultCode.
		Log.d("ToastShow", "ok");
		receivedCard.resultCode = 0;
	}

}
