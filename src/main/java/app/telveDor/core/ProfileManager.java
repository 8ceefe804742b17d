/*
 * Holds the VPN profiles created in this process, keyed by UUID string and kept in creation order,
 * for get and the name search to read.
 */
package app.telveDor.core;

import app.telveDor.VpnProfile;

import java.util.LinkedHashMap;
import java.util.Map;

/** Keeps the VPN profiles of this run, by UUID. */
public class ProfileManager {
    private static final Map<String, VpnProfile> profiles = new LinkedHashMap<>();

    /**
     * A linear scan in creation order, so with duplicate names the profile created first wins;
     * null when no name matches.
     */
    public static VpnProfile getProfileByName(String name) {
        for (VpnProfile profile : profiles.values()) {
            if (profile.getName().equals(name)) {
                return profile;
            }
        }
        return null;
    }

    public static VpnProfile get(String uuid) {
        return profiles.get(uuid);
    }

    public static VpnProfile createWithName(String server, String name) {
        VpnProfile profile = new VpnProfile(name, server);
        profiles.put(profile.getUUID().toString(), profile);
        return profile;
    }

    public static void ClearProfiles() {
        profiles.clear();
    }
}
