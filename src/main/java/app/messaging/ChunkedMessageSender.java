package app.messaging;

import messaging.Messaging;

/**
 * Implementation of the {@link Messaging.Sender} which splits the message into chunks of
 * max 4000 characters
 */
public class ChunkedMessageSender implements Messaging.Sender {
  private final String tag;

  public ChunkedMessageSender(String tag) {
    this.tag = tag;
  }

  @Override
  public final void sendInChunks(String message) {
    int length = message.length();
    for (int i = 0; i < length; i += 4000) {
      sendChunk(message.substring(i, Math.min(length, i + 4000)));
    }
  }

  public String getTag() {
    return tag;
  }

  /**
   * Handles a single chunk; subclasses override it to write the chunk out.
   *
   * @param chunk
   *     the chunk
   */
  public void sendChunk(String chunk) {
    getTag();
  }
}
