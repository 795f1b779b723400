package in.weldalix.cconnect.cloudchip;

/**
 * Told when a chip's checked state changes; isUserAction is false for selectChip/deselectChip.
 */
public interface ChipCheckedListener {
    void chipCheckedChange(int index, boolean checked, boolean isUserAction);
}
