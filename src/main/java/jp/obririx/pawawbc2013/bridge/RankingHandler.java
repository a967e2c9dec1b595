package jp.obririx.pawawbc2013.bridge;

import android.os.Handler;
import android.os.Message;

class RankingHandler extends Handler {
    final LeaderboardRefreshRunnable parent;
    private final int eventId;

    RankingHandler(LeaderboardRefreshRunnable parent, int eventId) {
        this.parent = parent;
        this.eventId = eventId;
    }// RankingHandler

    @Override
    public void handleMessage(Message msg) {
        // A what of 0 queues a ranking result of 1 for eventId. Any other value queues a failure
        // with -1.
        if (msg.what == 0) {
            JavaUtilEvent.queueKiwiRegistRanking(eventId, 1);// succeeded
        } else {
            JavaUtilEvent.queueKiwiFail(eventId, -1);// failed
        }
    }// handleMessage
}// class
