/*
 * Holds one Host in a public, reassignable field; BridgeWrapper's constructor accepts it.
 */
package compat;

public class HostHolder
{
    public Host host;

    public HostHolder(Host host)
    {
        this.host = host;
    }
}
