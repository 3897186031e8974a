/*
 * A popup list anchored to a view, with its adapter type as a parameter and attach, show, dismiss
 * and detach operations.
 */
package app.bridge;

import android.view.View;
import android.widget.ListView;

public interface ListPopup<T>
{
    void attachTo(View anchor);

    void show();

    void setAdapter(T adapter);

    void setAnchorView(View view);

    void dismiss();

    void detachFrom(View anchor);

    boolean isShowing();

    ListView getListView();
}
