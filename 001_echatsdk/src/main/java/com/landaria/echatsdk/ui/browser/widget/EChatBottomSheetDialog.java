package com.landaria.echatsdk.ui.browser.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.landaria.echatsdk.R;

/**
 * A dialog whose content sits in a sheet at the bottom of the screen. The sheet is collapsed (two
 * thirds of the screen high) or expanded (full height). Its coordinator lets the sheet be dragged:
 * up expands it, down collapses it, and down by more than a third of its height hides it, which
 * cancels the dialog like a tap on the dimmed area above it. A child that asks its parents not to
 * intercept (the web view while its page can still scroll) keeps the gesture.
 */
public class EChatBottomSheetDialog extends AppCompatDialog {

    public FrameLayout bottomSheet;
    public final SheetBehavior behavior;

    public EChatBottomSheetDialog(@NonNull Context context) {
        this(context, 0);
    }

    public EChatBottomSheetDialog(@NonNull Context context, int theme) {
        super(context, theme);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        behavior = new SheetBehavior(ViewConfiguration.get(context).getScaledTouchSlop());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void setContentView(@NonNull View view) {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.echat_bottom_sheet_dialog, null);
        bottomSheet = root.findViewById(R.id.design_bottom_sheet);
        CoordinatorLayout coordinator = root.findViewById(R.id.coordinator);
        CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.setBehavior(behavior);
        coordinator.addView(view, lp);
        root.findViewById(R.id.touch_outside).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        super.setContentView(root);
        behavior.setState(behavior.state);
    }

    public SheetBehavior getBehavior() {
        return behavior;
    }

    /**
     * The sheet's frame; the coordinator that holds the content lies inside it.
     */
    public FrameLayout getBottomSheet() {
        return bottomSheet;
    }

    /**
     * Whether the web view keeps a gesture from the sheet on its own account. It does not: it
     * hands a drag on to the sheet once its page is scrolled to the bottom.
     */
    public boolean shouldInterceptTouch() {
        return false;
    }

    public class SheetBehavior extends CoordinatorLayout.Behavior<View> {
        public static final int STATE_DRAGGING = 1;
        public static final int STATE_EXPANDED = 3;
        public static final int STATE_COLLAPSED = 4;
        public static final int STATE_HIDDEN = 5;

        public final int touchSlop;
        public int state = STATE_COLLAPSED;
        public int restingState = STATE_COLLAPSED;
        public float downY;

        public SheetBehavior(int touchSlop) {
            this.touchSlop = touchSlop;
        }

        public void setState(int newState) {
            state = newState;
            if (newState == STATE_HIDDEN) {
                cancel();
                return;
            }
            restingState = newState;
            if (bottomSheet != null) {
                bottomSheet.setTranslationY(0);
                ViewGroup.LayoutParams lp = bottomSheet.getLayoutParams();
                lp.height = newState == STATE_EXPANDED ? ViewGroup.LayoutParams.MATCH_PARENT
                        : getContext().getResources().getDisplayMetrics().heightPixels * 2 / 3;
                bottomSheet.setLayoutParams(lp);
            }
        }

        @Override
        public boolean onInterceptTouchEvent(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull MotionEvent ev) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downY = ev.getRawY();
                state = restingState;
            } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getRawY() - downY) > touchSlop) {
                state = STATE_DRAGGING;
            }
            return state == STATE_DRAGGING;
        }

        @Override
        public boolean onTouchEvent(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull MotionEvent ev) {
            float dy = ev.getRawY() - downY;
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    bottomSheet.setTranslationY(Math.max(dy, 0));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dy > bottomSheet.getHeight() / 3f) {
                        setState(STATE_HIDDEN);
                    } else if (dy < -touchSlop) {
                        setState(STATE_EXPANDED);
                    } else if (dy > touchSlop) {
                        setState(STATE_COLLAPSED);
                    } else {
                        setState(restingState);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }
}
