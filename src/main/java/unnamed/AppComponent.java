package unnamed;

import javax.inject.Singleton;

/**
 * Singleton-scoped component declaring nothing beyond ComponentBase.
 */
@Singleton
public interface AppComponent extends ComponentBase {
}
