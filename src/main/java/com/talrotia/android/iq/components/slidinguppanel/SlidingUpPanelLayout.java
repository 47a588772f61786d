/*
 * Keeps a panel state and moves the second child to match it at once, with no animation, reporting
 * each change to a single listener. setPanelState stores the state, then places the panel by
 * translating it down by the unshown fraction of its height. It then calls onPanelSlide followed
 * by exactly one state callback. contentShouldShow is only stored and read back; nothing here acts
 * on it.
 */
package com.talrotia.android.iq.components.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A layout whose second child is a panel that slides up over the first child (the content): the
 * members of the sliding-up panel API that the history page uses, plus the page's own flag telling
 * whether the content list should take the scroll (contentShouldShow).
 */
public class SlidingUpPanelLayout extends FrameLayout {

    public enum PanelState {
        EXPANDED,
        COLLAPSED,
        ANCHORED,
        HIDDEN,
        DRAGGING
    }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);

        void onPanelHidden(View panel);
    }

    /**
     * The state starts as COLLAPSED, so a first call with COLLAPSED returns early without touching
     * the panel or the listener.
     */
    private PanelState panelState = PanelState.COLLAPSED;
    private PanelSlideListener panelSlideListener;
    private boolean contentShouldShow = true;

    public SlidingUpPanelLayout(Context context) {
        super(context);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        panelSlideListener = listener;
    }

    public PanelState getPanelState() {
        return panelState;
    }

    public boolean getContentShouldShow() {
        return contentShouldShow;
    }

    public void setContentShouldShow(boolean show) {
        contentShouldShow = show;
    }

    /** The panel: the second child, or null while the layout has fewer. */
    private View getPanel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    /** Moves the panel to the given state at once and tells the listener; DRAGGING is only a report. */
    public void setPanelState(PanelState state) {
        // Repeating the current state does nothing, so the listener is never told twice in a row.
        if (state == null || state == PanelState.DRAGGING || state == panelState) return;
        // The state is stored before the panel check. With fewer than two children the state still
        // changes, but nothing moves and no callback runs.
        panelState = state;
        View panel = getPanel();
        if (panel == null) return;
        panel.setVisibility(state == PanelState.HIDDEN ? View.GONE : View.VISIBLE);
        // The offset is the shown fraction of the panel: EXPANDED 1, ANCHORED 0.5, COLLAPSED and
        // HIDDEN 0. For a 400 px panel, ANCHORED translates it down 200 px and COLLAPSED 400 px.
        float offset = state == PanelState.EXPANDED ? 1f : state == PanelState.ANCHORED ? 0.5f : 0f;
        // Before the panel is laid out its height is 0, so the translation is 0 whatever the
        // state.
        panel.setTranslationY((1f - offset) * panel.getHeight());
        if (panelSlideListener == null) return;
        panelSlideListener.onPanelSlide(panel, offset);
        switch (state) {
            case EXPANDED: panelSlideListener.onPanelExpanded(panel); break;
            case COLLAPSED: panelSlideListener.onPanelCollapsed(panel); break;
            case ANCHORED: panelSlideListener.onPanelAnchored(panel); break;
            // Only HIDDEN reaches this branch, because null and DRAGGING return at the top.
            default: panelSlideListener.onPanelHidden(panel); break;
        }
    }
}
