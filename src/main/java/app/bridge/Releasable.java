/*
 * Base type with a no-op release that subclasses override.
 */
package app.bridge;

public abstract class Releasable
{
    public Releasable() {}

    public void release() {}
}
