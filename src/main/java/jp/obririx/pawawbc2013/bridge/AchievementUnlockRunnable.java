/*
 * When run, constructs an AchievementUnlockHandler bound to this runnable and its eventId, then
 * builds a JSONObject holding the achievement ID under "achievementId". The handler is made
 * without a Looper argument, so run must execute on a thread that has one.
 */
package jp.obririx.pawawbc2013.bridge;

import org.json.JSONException;
import org.json.JSONObject;

class AchievementUnlockRunnable implements Runnable {
    final JavaUtilKiwi owner;
    private final String achievementId;
    private final int eventId;

    AchievementUnlockRunnable(JavaUtilKiwi owner, String achievementId, int eventId) {
        this.owner = owner;
        this.achievementId = achievementId;
        this.eventId = eventId;
    }// AchievementUnlockRunnable

    @Override
    public void run() {
        // the handler is created but no message is sent to it
        new AchievementUnlockHandler(this, eventId);
        JSONObject object = new JSONObject();
        try {
            object.put("achievementId", achievementId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }// run
}// class
