// Stand-in for androidx.constraintlayout's MotionLayout (not that library): Maven Central serves
// constraintlayout 2.x, but its resources don't link with Debian's aapt. Only what the app calls:
// two states, the ids named "start" and "end" (as a motion scene names them); the end state
// collapses the layout by hiding its children, the start state shows them again.
package androidx.constraintlayout.motion.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MotionLayout extends LinearLayout {

    private final int startState, endState;
    private int currentState;

    public MotionLayout(Context context) {
        this(context, null);
    }

    public MotionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        startState = getResources().getIdentifier("start", "id", context.getPackageName());
        endState = getResources().getIdentifier("end", "id", context.getPackageName());
        currentState = startState;
    }

    public int getCurrentState() {
        return currentState;
    }

    public void transitionToEnd() {
        show(false);
        currentState = endState;
    }

    public void transitionToStart() {
        show(true);
        currentState = startState;
    }

    private void show(boolean visible) {
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setVisibility(visible ? VISIBLE : GONE);
    }
}
