// Stand-in for the Baidu map SDK's ReverseGeoCodeResult: the address found for a point; only the
// city is filled in.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

    public static class AddressComponent {
        public String city;
    }

    private final AddressComponent addressDetail;

    ReverseGeoCodeResult(ERRORNO error, AddressComponent addressDetail) {
        super(error);
        this.addressDetail = addressDetail;
    }

    /** The address parts; never null, but city is null when nothing was found. */
    public AddressComponent getAddressDetail() {
        return addressDetail;
    }
}
