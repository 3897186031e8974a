/*
 * Adds a public updateValue that sets the value and immediately notifies all observers, on the
 * main thread only.
 */
package app.bridge;

import android.arch.lifecycle.LiveData;

public class MutableLiveValue<T> extends LiveData<T>
{
    public void updateValue (T value)
    {
        LiveData.assertMainThread("setValue");
        mVersion++;
        this.mData = value;
        dispatchingValue(null);
    }
}
