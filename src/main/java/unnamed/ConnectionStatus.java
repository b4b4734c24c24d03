package unnamed;

/**
 * Levels of the tunnel's state, as TunnelStatus reports them to its listeners.
 */
public enum ConnectionStatus {
    LEVEL_CONNECTED,
    LEVEL_NOTCONNECTED,
    LEVEL_CONNECTING_SERVER_REPLIED,
    LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
    LEVEL_AUTH_FAILED,
    LEVEL_NONETWORK,
    LEVEL_WAITING_FOR_USER_INPUT,
    UNKNOWN_LEVEL
}
