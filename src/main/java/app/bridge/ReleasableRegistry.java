/*
 * Keeps named Releasable entries in a map. releaseAll calls release on each entry and then empties
 * the map, so a second call does nothing; if one release throws, the map is not cleared.
 */
package app.bridge;

import java.util.HashMap;

public class ReleasableRegistry
{
    public final HashMap<String, Releasable> entries;

    public ReleasableRegistry()
    {
        entries = new HashMap<>();
    }

    public final void releaseAll()
    {
        for (Releasable rel : entries.values())
        {
            rel.release();
        }

        entries.clear();
    }
}
