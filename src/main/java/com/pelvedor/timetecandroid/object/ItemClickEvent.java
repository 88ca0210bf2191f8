/*
 * Serializable holder of one item's public string fields: ids, title, message and its type,
 * recipient uid and send state.
 */
package com.pelvedor.timetecandroid.object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ItemClickEvent implements Serializable {
    public String id;
    public String isMessageSend;
    public String message;
    public String messageSent;
    /**
     * Because the field is public, this setter and direct assignment write the same value.
     */
    public void setMessageSent(String messageSent) { this.messageSent = messageSent; }
    public String messageType;
    public String notificationListId;
    public String recipientUid;
    public String title;
    public String type;
}
