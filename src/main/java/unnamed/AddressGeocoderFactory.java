/*
 * Dagger factory that builds a new AddressGeocoder on every get(), passing it the GeocodeService
 * the provider yields at that moment; instances are obtained only through create.
 */
package unnamed;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AddressGeocoderFactory implements Factory<AddressGeocoder> {
  private final Provider<GeocodeService> serviceProvider;

  @Override
  public final AddressGeocoder get() {
    return new AddressGeocoder(serviceProvider.get());
  }

  private AddressGeocoderFactory(Provider<GeocodeService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  public static Factory<AddressGeocoder> create(Provider<GeocodeService> serviceProvider) {
    return new AddressGeocoderFactory(serviceProvider);
  }
}
