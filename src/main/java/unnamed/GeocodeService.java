package unnamed;

import com.ralnenex.handsfreetime.maps.google.model.GeocodeResponse;

public interface GeocodeService {
  /**
   * The path fixes sensor=false for every request; the three arguments are sent as query values.
   */
  @bdy(a = "/maps/api/geocode/json?ka&sensor=false")
  bdd<GeocodeResponse> geocode(
    @bem(a = "address") String address,
    @bem(a = "latlng") String latLng,
    @bem(a = "region") String region);
}
