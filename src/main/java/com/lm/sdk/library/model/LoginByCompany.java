// Sign-in of a partner company to the web service (request body).
package com.lm.sdk.library.model;

public class LoginByCompany {

    private String apiKey;
    private String username;

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
