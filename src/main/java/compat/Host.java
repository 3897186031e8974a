/*
 * Callbacks for back handling and stop dispatch, which BridgeWrapper forwards to the Host held in
 * a HostHolder.
 */
package compat;

public interface Host
{
    void handleBack();

    void dispatchStop();
}
