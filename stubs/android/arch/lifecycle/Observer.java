// Stand-in for android.arch.lifecycle.Observer, outside code that no registry serves: what LiveData hands values to.
package android.arch.lifecycle;

public interface Observer<T>
{
    void onChanged(T value);
}
