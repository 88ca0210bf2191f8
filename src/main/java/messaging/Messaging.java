package messaging;

/**
 * Holder of the message-sending contract used by app.messaging.ChunkedMessageSender.
 */
public final class Messaging {
    private Messaging() {
    }

    /** Sends one message, split into pieces small enough for the channel. */
    public interface Sender {
        void sendInChunks(String message);
    }
}
