package app.ui;

/** Scheme of the portal; StalkerApi.newSession sets it from AppConfig.serverUrl. */
public final class PortalConfig {
    /**
     * "http" stays until a session sets the scheme.
     */
    public static String scheme = "http";
}
