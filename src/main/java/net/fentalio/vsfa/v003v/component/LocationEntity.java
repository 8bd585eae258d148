package net.fentalio.vsfa.v003v.component;

/**
 * 地点: a place (POI) found near the current location: name, address, latitude (Lan) and longitude.
 */
public class LocationEntity {
    private String Name;
    private String Address;
    private double Lan;
    private double Lon;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public double getLan() {
        return Lan;
    }

    public void setLan(double lan) {
        Lan = lan;
    }

    public double getLon() {
        return Lon;
    }

    public void setLon(double lon) {
        Lon = lon;
    }
}
