package work.anzy.anan;

/**
 * The rows of the search condition screen (SearchSettingFragment), in the order of its two switches. Every key has a
 * case there, and each condition is saved to the preferences and sent with the search.
 */
final class AppConstants {
    /**
     * Order matters: a key's position is its row on the screen, so inserting one shifts every
     * later row.
     */
    static final String[] SEARCH_MENU_KEYS = {
            "order", "sex", "age", "area", "height", "word", "attachment", "param1", "param2", "param3", "param4", "param5"
    };

    /**
     * Holds constants only; the private constructor stops instances.
     */
    private AppConstants() {
    }
}
