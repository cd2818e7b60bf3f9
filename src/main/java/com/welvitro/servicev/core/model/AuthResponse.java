package com.welvitro.servicev.core.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Answer of a login on the virt server: the ticket later sent as the Authorization header. An
 * error answer ({"message": ...}) reads as one without a ticket.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthResponse {

    private String loginTicket;

    public String getLoginTicket() {
        return loginTicket;
    }

    public void setLoginTicket(String loginTicket) {
        this.loginTicket = loginTicket;
    }
}
