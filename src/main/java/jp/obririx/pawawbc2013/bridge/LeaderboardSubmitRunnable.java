package jp.obririx.pawawbc2013.bridge;

/**
 * This binds a LeaderboardSubmitHandler to eventId on the running thread, and that thread needs a
 * Looper.
 */
class LeaderboardSubmitRunnable implements Runnable {
    final JavaUtilKiwi owner;
    private final int eventId;

    LeaderboardSubmitRunnable(JavaUtilKiwi owner, int eventId) {
        this.owner = owner;
        this.eventId = eventId;
    }// LeaderboardSubmitRunnable

    @Override
    public void run() {
        // the handler is created but no message is sent to it
        new LeaderboardSubmitHandler(this, eventId);
    }// run
}// class
