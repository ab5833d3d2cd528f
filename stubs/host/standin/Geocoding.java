// Stand-in for the phone's geocoding service under Robolectric (not part of the app): every Geocoder
// answers with the address the host put at the location, or none.
package standin;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(Geocoder.class)
public class Geocoding {
    private static String sAddress;

    static void setAddress(String address) {
        sAddress = address;
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> result = new ArrayList<>();
        if (sAddress != null && maxResults > 0) {
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, sAddress);
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            result.add(address);
        }
        return result;
    }

    @Resetter
    public static void reset() {
        sAddress = null;
    }
}
