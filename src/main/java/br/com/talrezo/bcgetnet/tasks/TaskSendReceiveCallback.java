/*
 * Carries one command's bytes to the send-receive task and collects what its worker thread reports
 * back: a reply with its status, a notification, or an ack. Each report is stored in one shared
 * Response and wakes a thread blocked in getResponse.
 */
package br.com.talrezo.bcgetnet.tasks;

public class TaskSendReceiveCallback implements TaskSendReceive.ITaskSendReceiveCallback{

    public class Response {
        private byte[] mResponse = null;
        private String mNotification = null;
        private int mStatus;
        private boolean mAckReceived = false;

        public void setResponse(byte[] response) {
            mResponse = response;
        }

        public void setNotification(String notification) {
            // Keeps only the payload whose length is given by the three decimal digits at
            // positions 6 to 8; for example, digits 012 keep characters 9 through 20. A shorter or
            // non-numeric header throws.
            mNotification = notification.substring(9, Integer.parseInt(notification.substring(6, 9)) + 9);
        }

        public void setStatus(int status) {
            mStatus = status;
        }

        public void setAckReceived() {
            mAckReceived = true;
        }

        public byte[] getResponse() {
            return mResponse;
        }

        public String getNotification() {
            return mNotification;
        }

        public int getStatus() {
            return mStatus;
        }

        public boolean getmAckReceived() {
            return mAckReceived;
        }
    }

    private Response mResponse;
    private byte[] mData;

    public TaskSendReceiveCallback(byte[] data) {
        mData = data;
        mResponse = new Response();
    }

    /**
     * Returns after a notify or after 100 ms, whichever comes first, so the Response may still
     * hold its initial nulls and unset ack.
     */
    public synchronized Response getResponse() {
        try {
            wait(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return mResponse;
    }
    @Override
    public void callback(byte[] response, int status) {
        synchronized (this) {
            mResponse.setResponse(response);
            mResponse.setStatus(status);
            // Synchronizes on this callback, the same monitor getResponse waits on.
            notify();
        }
    }

    @Override
    public void notification(String notification) {
        synchronized (this) {
            mResponse.setNotification(notification);
            notify();
        }
    }

    public byte[] getData() {
        return mData;
    }

    @Override
    public void ack() {
        synchronized (this) {
            mResponse.setAckReceived();
            notify();
        }
    }
}
