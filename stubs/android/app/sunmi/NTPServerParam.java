// Stand-in for the Sunmi system NTP-server parameter (not available here): only named by an unused manager.
package android.app.sunmi;

public class NTPServerParam {
}
