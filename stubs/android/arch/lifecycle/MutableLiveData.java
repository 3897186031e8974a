// Stand-in for android.arch.lifecycle.MutableLiveData: the narrower type of DeprecatedLiveDataSource.
package android.arch.lifecycle;

/**
 * Declares no setValue or postValue, unlike MutableLiveData, which makes both public.
 */
public class MutableLiveData<T> extends LiveData<T>
{
}
