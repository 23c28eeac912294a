/*
 * Callback used by KeyboardVisibilityDetector, called once for each change in keyboard visibility.
 */
package work.anzy.anan;

interface KeyboardVisibilityListener {

    void onVisibilityChanged(boolean isKeyboardVisible);
}
