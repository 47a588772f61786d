/*
 * Credential type built either empty or from three identifier strings.
 */
package api;

public class ApiCredentials {

    public ApiCredentials() {

    }

    public ApiCredentials(String appId, String hkMarketUuid, String usInfoToken) {

    }
}
