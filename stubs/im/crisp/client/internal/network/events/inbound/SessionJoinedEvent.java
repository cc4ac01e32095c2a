// Stand-in for the Crisp chat SDK's
// im.crisp.client.internal.network.events.inbound.SessionJoinedEvent (not served): the session a
// website's chat joined.
package im.crisp.client.internal.network.events.inbound;

public final class SessionJoinedEvent {
    private final String sessionId;

    public SessionJoinedEvent(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }
}
