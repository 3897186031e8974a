// Stand-in for android.arch.lifecycle.LiveData, outside code that no registry serves under
// the member names app.bridge calls; written from those callers only.
package android.arch.lifecycle;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class LiveData<T>
{
    // how many values were set
    public int f;
    // the value
    public Object d_3;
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
        return (T) d_3;
    }

    // hands the value to the observer, or to every observer when it is null
    @SuppressWarnings("unchecked")
    public void c(Observer<T> observer)
    {
        for (Observer<T> each : observer == null ? observers : Collections.singletonList(observer))
        {
            each.onChanged((T) d_3);
        }
    }
}
