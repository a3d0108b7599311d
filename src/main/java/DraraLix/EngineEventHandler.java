/*
 * Mirrors EngineEvents on the receiving side: its twelve methods carry the same names, parameter
 * types and order, so a forwarder can pass each event on by calling the method of the same name
 * with the same arguments. Note that targetId is an int in onConnectionState but a String in
 * onThreadError and onSessionEvent.
 */
package DraraLix;

/**
 * Listener that ForwardingListener and CallbackForwarder pass the EngineEvents on to.
 */
public interface EngineEventHandler {
    void onServerMessage(String serverId, String message, int statusCode, String statusMessage);

    void onThreadError(String threadId, String targetId, String errorMessage);

    void onReset();

    void onThreadMessage(String threadId, String message, int statusCode, String statusMessage);

    void onConnectionState(int targetId, String connectionState);

    void onSourceInfo(String sourceId, String instanceInfo);

    void onSessionEvent(String targetId, String sessionId, String eventName, String commandData);

    void onError(String errorCode, String message, String offset);

    void onNotice(String sessionId, String commandData, String noticeId);

    void onConnectionInfo(String connInfo);

    void onData(String dataType, String targetInfo, String commandData, String additionalInfo);

    void onBlock(int messageId, String commandName, int blockSize, String frameData, String messageData,
            String errorMessage, String statusCode, int blockIndex);
}
