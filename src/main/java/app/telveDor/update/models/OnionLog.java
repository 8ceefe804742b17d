/*
 * Holds one failure report as six plain private fields behind accessors; nothing is validated or
 * derived, so unset strings stay null and unset numbers stay 0.
 */
package app.telveDor.update.models;

/** What a failed connection attempt reports to the FeedBack collection. */
public class OnionLog {
    private String message;
    /**
     * Only a getter is declared here, so code using the setters leaves this at 0.
     */
    private int errorType;
    private String serverName;
    private String serverIP;
    private String userName;
    private int remainingDays;

    public String getMessage() { return message; }

    public void setMessage(String message) { this.message = message; }

    public int getErrorType() { return errorType; }

    public String getServerName() { return serverName; }

    public void setServerName(String serverName) { this.serverName = serverName; }

    public String getServerIP() { return serverIP; }

    public void setServerIP(String serverIP) { this.serverIP = serverIP; }

    public String getUserName() { return userName; }

    public void setUserName(String userName) { this.userName = userName; }

    public int getRemainingDays() { return remainingDays; }

    public void setRemainingDays(int remainingDays) { this.remainingDays = remainingDays; }
}
