/*
 * Narrows the inherited getLiveData return type to MutableLiveData so callers can set values.
 */
package app.bridge;

import android.arch.lifecycle.MutableLiveData;

@Deprecated
public interface DeprecatedLiveDataSource extends LiveDataSource {
    MutableLiveData getLiveData();
}
