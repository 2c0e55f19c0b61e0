/*
 * Carries how a license is to be obtained: its type plus a floating server and port, a license
 * file or a license key, matching the three ways License4JStorage can initialize. Each constructor
 * fills only its own fields and leaves the rest null or zero.
 */
package com.welvitix.install;

import java.io.File;
import java.net.InetAddress;

/**
 * Represents the value that was read from the new License file (or dealt with
 * at an installation process).
 *
 */
public class LicenseData {


    /**
     * Default port for the floating license server; no constructor applies it, so callers pass it
     * themselves.
     */
    public static final int DEFAULT_L4J_FLOATING_SERVER_PORT = 16090;

    private License.Type type;

    private InetAddress license4jServer;
    private int license4jPort;

    private File licenseFile;
    private String license4jKey;

    public LicenseData(License.Type type, InetAddress license4jServer, int license4jPort) {
        this.type = type;
        this.license4jServer = license4jServer;
        this.license4jPort = license4jPort;
    }

    public LicenseData(License.Type type, File licenseFile) {
        this.type = type;
        this.licenseFile = licenseFile;
    }

    public LicenseData(License.Type type, String license4jKey) {
        this.type = type;
        this.license4jKey = license4jKey;
    }

    /**
     * Type only; every other getter returns null, or 0 for the port.
     */
    public LicenseData(License.Type type) {
        this.type = type;
    }


    public License.Type getType() {
        return type;
    }

    public InetAddress getLicense4jServer() {
        return license4jServer;
    }

    public int getLicense4jPort() {
        return license4jPort;
    }

    public File getLicenseFile() {
        return licenseFile;
    }

    public String getLicense4jKey() {
        return license4jKey;
    }

}
