/*
 * Exposes a single LiveData for observers to subscribe to.
 */
package app.bridge;

import android.arch.lifecycle.LiveData;

public interface LiveDataSource {
    LiveData getLiveData();
}
