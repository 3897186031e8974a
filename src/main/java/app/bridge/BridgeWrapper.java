/*
 * Holds one wrapped object and, when it is a HostHolder, forwards back-press and stop calls to its
 * host. Any other wrapped object makes those calls do nothing and makes getHost return null.
 */
package app.bridge;

import compat.Host;
import compat.HostHolder;

import java.util.HashMap;

public class BridgeWrapper
{
    public Object wrapped;

    public Host getHost()
    {
        return wrapped instanceof HostHolder ? ((HostHolder)wrapped).host : null;
    }

    public BridgeWrapper()
    {
        this.wrapped = new HashMap<>();
    }

    public BridgeWrapper(HostHolder wrappedInstance)
    {
        this.wrapped = wrappedInstance;
    }

    /**
     * Rejects null. A literal null resolves to the HostHolder constructor instead and is stored
     * without a check.
     */
    public BridgeWrapper(Object wrappedInstance)
    {
        if (wrappedInstance == null)
        {
            throw new IllegalArgumentException("Wrapped Object can not be null.");
        }

        this.wrapped = wrappedInstance;
    }

    public boolean handleBack ()
    {
        if (this.wrapped instanceof HostHolder)
        {
            ((HostHolder)this.wrapped).host.handleBack();
        }
        // Always returns false, whether or not the host was called.
        return false;

    }
    public void dispatchStop()
    {
        if (this.wrapped instanceof HostHolder)
        {
            ((HostHolder)this.wrapped).host.dispatchStop();
        }
    }
}
