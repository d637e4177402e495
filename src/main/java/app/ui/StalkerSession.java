package app.ui;

/**
 * One session with a Ministra portal; StalkerApi.connect fills the token. current is the shared
 * session of the players, null while not connected.
 */
public final class StalkerSession {
    public static StalkerSession current;

    public String portalUrl;
    public String host;
    public String mac;
    /**
     * Empty until connect stores the handshake token; while empty no Authorization header is sent.
     */
    public String token = "";
}
