package in.weldalix.cconnect.interfaces;

/**
 * Marker interface; declares no methods.
 */
public interface ActionMarker {
}
