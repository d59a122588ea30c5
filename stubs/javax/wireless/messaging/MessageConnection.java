/* API stand-in: javax.wireless.messaging.MessageConnection (JSR-120, served by no registry), only what BattleCanvas.sendSms
 * uses. The emulator has no sms:// handler, so Connector.open("sms://...") throws and no object of this type is ever made. */
package javax.wireless.messaging;

import java.io.IOException;
import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
