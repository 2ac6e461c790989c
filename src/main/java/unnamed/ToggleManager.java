/*
 * Forwards toggle queries and changes to a LegacyStateToggle. create() always uses that
 * implementation, whatever the device.
 */
package unnamed;

public class ToggleManager {

    private StateToggle toggle = null;

    private ToggleManager(StateToggle toggle) {
        this.toggle = toggle;
    }

    public static ToggleManager create() {
        return new ToggleManager(new LegacyStateToggle());
    }

    /**
     * Returns true without consulting the toggle; isSupported asks the toggle instead.
     */
    public static boolean alwaysSupported() {
        return true;
    }

    public boolean isEnabled() {
        return toggle.isEnabled();
    }

    public boolean isAvailable() {
        return toggle.isAvailable();
    }

    public boolean isSupported() {
        return toggle.isSupported();
    }

    public void setEnabled(boolean isEnabled) {
        toggle.setEnabled(isEnabled);
    }
}
