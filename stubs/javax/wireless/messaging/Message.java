/* API stand-in: javax.wireless.messaging.Message (JSR-120, served by no registry), only what BattleCanvas.sendSms uses. */
package javax.wireless.messaging;

public interface Message {
}
