package app.bridge;

import android.arch.lifecycle.d_2;

public interface LiveDataSource {
    d_2 getLiveData();
}
