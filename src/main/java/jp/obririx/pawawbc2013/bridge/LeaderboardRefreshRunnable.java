/*
 * When run, constructs a RankingHandler from this runnable and the eventId it was built with, and
 * does nothing else.
 */
package jp.obririx.pawawbc2013.bridge;

class LeaderboardRefreshRunnable implements Runnable {
    final JavaUtilKiwi owner;
    private final int eventId;

    LeaderboardRefreshRunnable(JavaUtilKiwi owner, int eventId) {
        this.owner = owner;
        this.eventId = eventId;
    }// LeaderboardRefreshRunnable

    @Override
    public void run() {
        new RankingHandler(this, eventId);
    }// run
}// class
