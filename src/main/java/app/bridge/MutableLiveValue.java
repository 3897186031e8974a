package app.bridge;

import android.arch.lifecycle.LiveData;

public class MutableLiveValue<T> extends LiveData<T>
{
    public void updateValue (T value)
    {
        LiveData.assertMainThread("setValue");
        f++;
        this.d_3 = value;
        c(null);
    }
}
