/*
 * Realm model of one VPN server: Firestore data is copied into these fields and written with CFId
 * as the primary key, so writing a server whose CFId is already stored replaces that row instead
 * of adding one. The field names double as Realm query names (the tests query "CFId" and
 * "IsConnectionfail"), so renaming a field breaks those string queries.
 */
package app.telveDor.update.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A VPN server, mirrored from Firestore into Realm. Every Firestore server is built with id 0, so
 * CFId is the key.
 */
public class Server extends RealmObject {
    /**
     * No constructor or setter here assigns it, so it stays 0 and cannot tell rows apart.
     */
    private int id;
    private String Ip;
    private String Password;
    private String ServerName;
    private String UserName;
    private String Flag;
    private String Country;
    /**
     * Boxed, so it is null when never set, and unboxing the result of getIsActive() then throws
     * NullPointerException.
     */
    private Boolean IsActive;
    private int Priority;
    @PrimaryKey
    private String CFId;
    private boolean IsConnectionfail;
    private int ResId;

    public Server() {
    }

    /**
     * Sets only the address, name and ResId; CFId and the credentials stay null.
     */
    public Server(String ip, String serverName, int resid) {
        this.Ip = ip;
        this.ServerName = serverName;
        this.ResId = resid;
    }

    /**
     * Country and id are not parameters, so they keep null and 0.
     */
    public Server(String ip, String password, String serverName, String userName, String flag,
                  Boolean isActive, int priority, String CFId, int resid, boolean isConnectionfail) {
        this.Ip = ip;
        this.Password = password;
        this.ServerName = serverName;
        this.UserName = userName;
        this.Flag = flag;
        this.IsActive = isActive;
        this.Priority = priority;
        this.CFId = CFId;
        this.ResId = resid;
        this.IsConnectionfail = isConnectionfail;
    }

    public int getId() { return id; }

    public String getIp() { return Ip; }

    public void setIp(String ip) { Ip = ip; }

    public String getPassword() { return Password; }

    public void setPassword(String password) { Password = password; }

    public String getServerName() { return ServerName; }

    public void setServerName(String serverName) { ServerName = serverName; }

    public String getUserName() { return UserName; }

    public void setUserName(String userName) { UserName = userName; }

    public String getFlag() { return Flag; }

    public void setFlag(String flag) { Flag = flag; }

    public String getCountry() { return Country; }

    public void setCountry(String country) { Country = country; }

    public Boolean getIsActive() { return IsActive; }

    public void setIsActive(Boolean isActive) { IsActive = isActive; }

    public int getPriority() { return Priority; }

    public void setPriority(int priority) { Priority = priority; }

    public String getCFId() { return CFId; }

    public void setConnectionfail(boolean connectionfail) { IsConnectionfail = connectionfail; }
}
