/*
 * Holds keystore and trust store locations and passwords. There is no @JsonProperty, so the keys
 * follow the getter and setter names, for example "virtKeystorePath".
 */
package com.welvitro.virtserver.config;

import jakarta.validation.Valid;

import org.hibernate.validator.constraints.NotEmpty;

public class VirtSSLSettings {

    @Valid
    @NotEmpty
    private String virtKeystorePath;

    @Valid
    @NotEmpty
    private String virtKeystorePassword;

    @Valid
    @NotEmpty
    private String virtKeyPassword;

    /**
     * The trust store path and password carry no constraint and stay null when omitted.
     */
    private String virtTrustStorePath;

    private String virtTrustStorePassword;

    public String getVirtKeystorePath() {
        return virtKeystorePath;
    }

    public void setVirtKeystorePath(String virtKeystorePath) {
        this.virtKeystorePath = virtKeystorePath;
    }

    public String getVirtKeystorePassword() {
        return virtKeystorePassword;
    }

    public void setVirtKeystorePassword(String virtKeystorePassword) {
        this.virtKeystorePassword = virtKeystorePassword;
    }

    public String getVirtKeyPassword() {
        return virtKeyPassword;
    }

    public void setVirtKeyPassword(String virtKeyPassword) {
        this.virtKeyPassword = virtKeyPassword;
    }

    public String getVirtTrustStorePassword() {
        return virtTrustStorePassword;
    }

    public void setVirtTrustStorePassword(String virtTrustStorePassword) {
        this.virtTrustStorePassword = virtTrustStorePassword;
    }

    public String getVirtTrustStorePath() {
        return virtTrustStorePath;
    }

    public void setVirtTrustStorePath(String virtTrustStorePath) {
        this.virtTrustStorePath = virtTrustStorePath;
    }
}
