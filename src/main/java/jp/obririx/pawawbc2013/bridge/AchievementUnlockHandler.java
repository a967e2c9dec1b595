/*
 * Turns a Message's what code into a queued result for one event: what 0 queues a post-achievement
 * result of 1 for the stored eventId, and any other value queues a failure of -1.
 */
package jp.obririx.pawawbc2013.bridge;

import android.os.Handler;
import android.os.Message;

class AchievementUnlockHandler extends Handler {
    final AchievementUnlockRunnable parent;
    private final int eventId;

    AchievementUnlockHandler(AchievementUnlockRunnable parent, int eventId) {
        this.parent = parent;
        this.eventId = eventId;
    }// AchievementUnlockHandler

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            JavaUtilEvent.queueKiwiPostAchievement(eventId, 1);// succeeded
        } else {
            JavaUtilEvent.queueKiwiFail(eventId, -1);// failed
        }
    }// handleMessage
}// class
