package app.telveDor.update.models;

import android.databinding.BaseObservable;

/** The connection's session time, bound to the connect screen. */
public class States extends BaseObservable {
    private String sessionTime = "00:00:00";

    public String getSessionTime() { return sessionTime; }

    public void setSessionTime(String sessionTime) {
        this.sessionTime = sessionTime;
        notifyChange();
    }
}
