// Stand-in for android.arch.lifecycle.e_2, outside code that no registry serves: the narrower type of DeprecatedLiveDataSource.
package android.arch.lifecycle;

public abstract class e_2 extends d_2
{
}
