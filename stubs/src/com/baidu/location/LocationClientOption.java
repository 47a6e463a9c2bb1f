// Stand-in for the Baidu location SDK's LocationClientOption: keeps the settings of a
// LocationClient. Only scanSpan changes what the stand-in client does.
package com.baidu.location;

public class LocationClientOption {

    boolean openGps;
    String coorType;
    /** Milliseconds between fixes; below 1000 means a single fix. */
    int scanSpan;
    String addrType;
    int priority;
    String prodName;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setProdName(String prodName) {
        this.prodName = prodName;
    }
}
