package app.telveDor.update.models;

/** The account server's answer to a login: expiry_date is dd/MM/yyyy. */
public class ApiResponse {
    private boolean auth;
    private boolean active;
    private boolean expired;
    private String expiry_date;

    public boolean isAuth() { return auth; }

    public boolean isActive() { return active; }

    public boolean isExpired() { return expired; }

    public String getExpiry_date() { return expiry_date; }
}
