package jp.obririx.pawawbc2013.bridge;

import android.os.Handler;
import android.os.Message;

class LeaderboardSubmitHandler extends Handler {
    final LeaderboardSubmitRunnable parent;
    private final int eventId;

    LeaderboardSubmitHandler(LeaderboardSubmitRunnable parent, int eventId) {
        this.parent = parent;
        this.eventId = eventId;
    }// LeaderboardSubmitHandler

    @Override
    public void handleMessage(Message msg) {
        // A what of 0 queues a ranking result of 1 for eventId. Every other value queues a failure
        // with -1.
        if (msg.what == 0) {
            JavaUtilEvent.queueKiwiRegistRanking(eventId, 1);// succeeded
        } else {
            JavaUtilEvent.queueKiwiFail(eventId, -1);// failed
        }
    }// handleMessage
}// class
