// Stand-in for the VPN tunnel library: signs in to the VPN gateway at the server's address over
// HTTP and reports up, or the reason it failed. No tun device: that is the device's part.
package standin;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Tunnel {
    private final String host;
    private final int port;

    public Tunnel(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /** Signs in with the VPN user name and password; throws with the reason when it fails. */
    public void open(String user, String password) throws IOException {
        HttpURLConnection gateway = (HttpURLConnection) new URL("http", host, port, "/gateway").openConnection();
        gateway.setConnectTimeout(5000);
        gateway.setReadTimeout(5000);
        String credentials = Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        gateway.setRequestProperty("Authorization", "Basic " + credentials);
        try {
            if (gateway.getResponseCode() != 200) {
                throw new IOException("The VPN gateway refused the sign-in of " + user);
            }
        } finally {
            gateway.disconnect();
        }
    }
}
