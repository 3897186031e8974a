// Stand-in for android.arch.lifecycle.LiveData: the registry serves livedata-core only as an AAR,
// which Maven puts on no class path, and its LiveData keeps private the members that
// MutableLiveValue calls; written from those callers only.
package android.arch.lifecycle;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class LiveData<T>
{
    public int mVersion;
    public Object mData;
    private final List<Observer<T>> observers = new ArrayList<>();

    public static void assertMainThread(String methodName)
    {
        if (Looper.getMainLooper().getThread() != Thread.currentThread())
        {
            throw new IllegalStateException("Cannot invoke " + methodName + " on a background thread");
        }
    }

    public void observeForever(Observer<T> observer)
    {
        observers.add(observer);
    }

    @SuppressWarnings("unchecked")
    public T getValue()
    {
        return (T) mData;
    }

    // hands the value to every observer (app.bridge names no single one)
    @SuppressWarnings("unchecked")
    public void dispatchingValue(Observer<T> observer)
    {
        for (Observer<T> each : observers)
        {
            each.onChanged((T) mData);
        }
    }
}
