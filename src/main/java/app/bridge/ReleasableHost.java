/*
 * Lets an object expose its ReleasableRegistry.
 */
package app.bridge;

public interface ReleasableHost
{
    ReleasableRegistry getRegistry();
}
