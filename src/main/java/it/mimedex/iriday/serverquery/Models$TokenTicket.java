/*
 * Access token and expires_in value with company code, company name and device name.
 */
package it.mimedex.iriday.serverquery;

public class Models$TokenTicket {
    public String access_token;
    public long expires_in;

    public String companyCode;
    public String companyName;

    public String deviceName;
}
