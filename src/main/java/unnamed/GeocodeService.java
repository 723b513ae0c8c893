package unnamed;

import com.ralnenex.handsfreetime.maps.google.model.GeocodeResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface GeocodeService {
  /**
   * The path fixes sensor=false for every request; the three arguments are sent as query values,
   * the address as the caller encoded it.
   */
  @GET("/maps/api/geocode/json?ka&sensor=false")
  Call<GeocodeResponse> geocode(
    @Query(value = "address", encoded = true) String address,
    @Query("latlng") String latLng,
    @Query("region") String region);
}
