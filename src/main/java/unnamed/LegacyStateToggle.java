package unnamed;

/**
 * The fallback recorder's switch behind ToggleManager: always available and supported, and off
 * until setEnabled(true), which LvbServiceController calls once the stream is active.
 */
class LegacyStateToggle implements StateToggle {

    private boolean enabled = false;

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public void setEnabled(boolean z) {
        enabled = z;
    }
}
