// Stand-in for android.arch.lifecycle.Observer, what LiveData hands values to (see LiveData).
package android.arch.lifecycle;

public interface Observer<T>
{
    void onChanged(T value);
}
