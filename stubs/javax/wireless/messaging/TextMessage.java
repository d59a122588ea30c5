/* API stand-in: javax.wireless.messaging.TextMessage (JSR-120, served by no registry), only what BattleCanvas.sendSms uses. */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String data);
}
