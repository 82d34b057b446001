/*
 * Maps the integer ids the native game sends to named events. fromId searches the constants for
 * the one whose id matches.
 */
package app.platform;

/**
 * The game events the native game reports by id (ReportEvent, ReportEventWithID). The name is the
 * analytics event name.
 */
public enum GameEvent {
    GAME_STARTED(0),
    MAIN_MENU_SHOWN(1),
    LEVEL_STARTED(2),
    LEVEL_COMPLETED(3),
    LEVEL_FAILED(4),
    GAME_HINT_REQUEST(5),
    STORE_OPENED(6),
    TUTORIAL_COMPLETED(7);

    private final int id;

    GameEvent(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns null for an id the game does not define.
     */
    public static GameEvent fromId(int id) {
        // Matches the id field, not the ordinal. For example, fromId(3) gives LEVEL_COMPLETED and
        // fromId(8) gives null.
        for (GameEvent event : values()) {
            if (event.id == id)
                return event;
        }
        return null;
    }
}
