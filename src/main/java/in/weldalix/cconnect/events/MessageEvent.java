package in.weldalix.cconnect.events;

/**
 * Posted on the EventBus; subscribers act on the text, for example "finish".
 */
public class MessageEvent {

    public final String message;

    public MessageEvent(String message) {
        this.message = message;
    }
}
