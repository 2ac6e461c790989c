/*
 * Contract for a feature toggle's support, availability and on/off state.
 */
package unnamed;

public interface StateToggle {
    boolean isAvailable();

    boolean isEnabled();

    boolean isSupported();

    void setEnabled(boolean z);
}
