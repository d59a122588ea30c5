/* Test-only SMS handler. MicroEmulator's Connector opens "sms://..." through a class org.microemu.cldc.sms.Connection
 * when the class path holds one. Unless a test sets paid, this one answers as the emulator does without it
 * (ConnectionNotFoundException), so the charge stays unpaid; with paid it sends the message and remembers the address. */
package org.microemu.cldc.sms;

import java.io.IOException;
import javax.microedition.io.ConnectionNotFoundException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;
import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
    public static boolean paid;
    public static String sentTo;
    private String address;

    public javax.microedition.io.Connection open(String name) throws IOException {
        if (!paid) {
            throw new ConnectionNotFoundException("connection [sms] class not found");
        }
        address = name;
        return this;
    }

    public Message newMessage(String type) {
        return new TextMessage() {
            public void setPayloadText(String data) {
            }
        };
    }

    public void send(Message message) {
        sentTo = address;
    }

    public void close() {
    }
}
