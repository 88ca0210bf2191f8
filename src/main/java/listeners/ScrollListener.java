/*
 * Callback receiving a view, a target view and two integers named x and y.
 */
package listeners;

import android.view.View;

public interface ScrollListener {
    void onViewScrolled(View view, View target, int x, int y);
}
