package app.bridge;

import android.arch.lifecycle.e_2;

@Deprecated
public interface DeprecatedLiveDataSource extends LiveDataSource {
    e_2 getLiveData();
}
