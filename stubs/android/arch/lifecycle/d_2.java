// Stand-in for android.arch.lifecycle.d_2, outside code that no registry serves: a type for LiveDataSource, nothing more.
package android.arch.lifecycle;

public abstract class d_2
{
}
