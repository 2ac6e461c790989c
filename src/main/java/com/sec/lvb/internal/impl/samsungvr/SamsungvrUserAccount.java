/*
 * A plain bean of one Samsung VR user's id, email, name, profile picture URL and session token.
 * Its field names carry no prefix. Gson maps fields by name by default, so renaming them would
 * change the stored JSON keys.
 */
package com.sec.lvb.internal.impl.samsungvr;

/**
 * A Samsung VR user who signed in on this device, as kept (through Gson) in the cached accounts.
 */
class SamsungvrUserAccount {
    private String userId;
    private String email;
    private String name;
    private String profilePicUrl;
    private String sessionToken;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }
}
