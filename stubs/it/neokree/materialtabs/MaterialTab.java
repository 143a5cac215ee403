// Stand-in for MaterialTabs (it.neokree.materialtabs, not served): one tab, a text with an underline shown while
// selected. Its view also holds a child with the id "reveal" (found by name in the app's ids), as callers look it up.
package it.neokree.materialtabs;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * One tab: a FrameLayout stacking a full-size child with the app's "reveal" id when that id
 * resolves, a centred white label and a 2dp white bottom underline. Unselected, the label is at
 * 60% alpha and the underline is hidden.
 */
public class MaterialTab {
    private final FrameLayout view;
    private final TextView text;
    private final View underline;
    private MaterialTabListener listener;
    private int position;

    MaterialTab(Context context) {
        view = new FrameLayout(context);
        View reveal = new View(context);
        int revealId = context.getResources().getIdentifier("reveal", "id", context.getPackageName());
        if (revealId != 0) reveal.setId(revealId);
        view.addView(reveal, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        view.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        underline = new View(context);
        underline.setBackgroundColor(Color.WHITE);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                context.getResources().getDisplayMetrics());
        view.addView(underline, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height,
                Gravity.BOTTOM));
        setSelected(false);
    }

    public MaterialTab setText(CharSequence title) {
        text.setText(title);
        return this;
    }

    public MaterialTab setTabListener(MaterialTabListener listener) {
        this.listener = listener;
        return this;
    }

    public int getPosition() {
        return position;
    }

    public View getView() {
        return view;
    }

    void setPosition(int position) {
        this.position = position;
    }

    MaterialTabListener getTabListener() {
        return listener;
    }

    void setSelected(boolean selected) {
        text.setAlpha(selected ? 1f : 0.6f);
        underline.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }
}
