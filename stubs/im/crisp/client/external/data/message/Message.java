// Stand-in for the Crisp chat SDK's im.crisp.client.external.data.message.Message (not served):
// the message types of the content classes.
package im.crisp.client.external.data.message;

public final class Message {
    public enum Type {
        CAROUSEL, FIELD, PICKER
    }
}
