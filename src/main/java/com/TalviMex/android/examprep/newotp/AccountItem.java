package com.TalviMex.android.examprep.newotp;

import java.io.Serializable;

/**
 * An account linked to a mobile number. The list of them travels in intents, so it is
 * Serializable. No setter holds the type, so it stays 0.
 */
public class AccountItem implements Serializable {

    private String username;
    private String name;
    private String logo;
    private String betaId;
    private int paid;
    private int type;

    public String getUsername() {
        return username;
    }

    public String getName() {
        return name;
    }

    public String getLogoUrl() {
        return logo;
    }

    public String getBetaId() {
        return betaId;
    }

    public int getType() {
        return type;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setBetaId(String betaId) {
        this.betaId = betaId;
    }

    public void setPaid(int paid) {
        this.paid = paid;
    }
}
