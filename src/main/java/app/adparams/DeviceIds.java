package app.adparams;

/**
 * The identifiers of this app and device that an ad request may carry; an unknown one stays null.
 */
public class DeviceIds {
    /** Package name of the app */
    public String appId;
    /** Platform name, e.g. "Android" */
    public String platform;
    /** Google advertising id */
    public String aifa;
    /** App set id */
    public String asid;
    /** App set id sent with the previous request */
    public String previousAsid;
    /** Amazon advertising id */
    public String amid;
    /** Open anonymous device id */
    public String oaid;
    public String imei;
    public String androidId;
}
