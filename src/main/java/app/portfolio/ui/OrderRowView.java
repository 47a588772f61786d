/*
 * Order tag row inflated from a layout, exposing code and quantity text views and switching an
 * expanded style on its tag group. The style flag sent to the tag group depends on the expansion
 * state held before each call.
 */
package app.portfolio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.log.AppFacade;
import com.talrotia.android.iq.chat.UpperPanel.OrderDetailTagGroup;
import com.ettrade.ssplus.android.mib.R;

public class OrderRowView extends LinearLayout
{
    //**********************************************************************************
    // Member Variables
    //**********************************************************************************

    public TextView codeText;
    public TextView qtyText;
    OrderDetailTagGroup tagGroup;

    private boolean expanded = false;

    //**********************************************************************************
    // Construction
    //**********************************************************************************

    public OrderRowView(Context context)
    {
        // Delegates with no attributes, so every instance is built through setupViews.
        this(context, null);
    }

    public OrderRowView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setupViews();
    }

    private void setupViews()
    {
        LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the inflated children to this row, so the lookups below can find them.
        layoutInflater.inflate(R.layout.upperpanel_ordertag, this, true);

        tagGroup = (OrderDetailTagGroup)findViewById(R.id.tag_root);
        codeText = (TextView)findViewById(R.id.tag_code);
        qtyText = (TextView)findViewById(R.id.tag_qty);
        AppFacade.setTextSize(codeText, 14.0F);
        AppFacade.setTextSize(qtyText, 14.0F);
    }

    //**********************************************************************************
    // Other Public Methods
    //**********************************************************************************
    public void setExpanded(boolean selected, int borderColor)
    {
        // The style flag follows the old state, not selected: e.g. from collapsed,
        // setExpanded(false, c) still calls updateStyle(c, true) and stays collapsed.
        if (expanded == false)
        {
            expanded = selected;
            tagGroup.updateStyle(borderColor, true);
        }
        else
        {
            expanded = selected;
            tagGroup.updateStyle(borderColor,false);
        }
    }

    public boolean getOrderIsExpand()
    {
        return expanded;
    }
    public void setColor(int color)
    {
        // Applies the non-expanded style and leaves the expanded flag unchanged.
        tagGroup.updateStyle(color, false);
    }
}
