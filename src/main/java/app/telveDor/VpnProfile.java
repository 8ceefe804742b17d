package app.telveDor;

import java.util.UUID;

/** A VPN connection profile: a name and the server address it connects to. */
public class VpnProfile {
    private final UUID uuid = UUID.randomUUID();
    public String mName;
    public String mServerName;

    public VpnProfile(String name, String server) {
        mName = name;
        mServerName = server;
    }

    public UUID getUUID() { return uuid; }

    public String getName() { return mName; }
}
