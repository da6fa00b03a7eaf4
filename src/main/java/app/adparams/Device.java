package app.adparams;

/**
 * This device as the attribution server knows it: ready once the server has given it a device id
 * (SDID). fromAsid tells that the server made the SDID from the app set id.
 */
public final class Device {
    private static final Device instance = new Device();

    private volatile String sdid;
    private volatile boolean sdidFromAsid;

    private Device() {
    }

    public static Device getInstance() {
        return instance;
    }

    public synchronized void setSdid(String sdid, boolean fromAsid) {
        this.sdid = sdid;
        this.sdidFromAsid = fromAsid;
    }

    public String getSdid() {
        return sdid;
    }

    public boolean isSdidFromAsid() {
        return sdidFromAsid;
    }

    public boolean isReady() {
        return !AdUtils.isEmpty(sdid);
    }
}
