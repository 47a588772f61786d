/*
 * Builds tag views from an ItemListAdapter and reports taps through TagClickListener. setAdapter
 * rebuilds every child from scratch and sizes each tag from its own measured width plus a density-
 * and font-scaled offset. Each tag's click handler shares selecPos and tagViews with the layout.
 */
package com.talrotia.library.mq.watchlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.ui2.ItemListAdapter;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.components.ListItemTextView;

import java.util.ArrayList;

/**
 * Lays out one ListItemTextView per adapter item and keeps at most one of them checked; selecPos is -1 when
 * none is selected.
 */
public class WatchlistFlowLayout extends LinearLayout {

    ItemListAdapter adapter;
    TagClickListener tagClickListener;
    ArrayList<ListItemTextView> tagViews = new ArrayList<>();
    private int selecPos = -1;

    public WatchlistFlowLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public int getSelecPos() {
        return selecPos;
    }

    public void setAdapter(ItemListAdapter adapter) {
        this.adapter = adapter;
        try {
            removeAllViews();
            tagViews.clear();
            // Five density units scaled by the font scale and truncated: density 2.0 and font
            // scale 1.1 give (int) 11.0 = 11 pixels, used for extra width and for every margin.
            int offset = (int) (AppHelper.density * 5.0F * AppHelper.getFontScale());
            ArrayList<Integer> ints = new ArrayList<Integer>();
            for (int x=0;x<adapter.getCount();x++){
                final ListItemTextView tag = (ListItemTextView) adapter.getView(null, x, adapter.getItem(x));
                tagViews.add(tag);
                // Measure specs of 0 mean UNSPECIFIED, so each tag reports its natural width,
                // stored by index in ints.
                tag.measure(0,0);
                ints.add(tag.getMeasuredWidth());
            }

            for (int x=0;x<tagViews.size();x++) {

                final ListItemTextView tag = tagViews.get(x);
                tag.setClickable(true);

                // The stored selection is applied only here, so setSelecPos must be called before
                // setAdapter for a tag to start checked.
                if (selecPos == x) {
                    tag.setCheck(true);
                }

                final int finalX = x;
                tag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // selecPos moves to the tapped index even when that tag is locked, and the
                        // other tags are unchecked either way.
                        selecPos = finalX;
                        for (int y = 0; y < tagViews.size(); y++) {
                            if (finalX != y) {
                                ListItemTextView obj = tagViews.get(y);
                                obj.setCheck(false);
                            }
                            else {
                                //Locked
                                if(tag.locked){
                                    if(tagClickListener != null){
                                        tagClickListener.onTagClick(finalX,-1);
                                    }
                                }else{
                                    tag.setCheck(true);
                                    if(tagClickListener != null){
                                        tagClickListener.onTagClick(finalX,-1);
                                    }
                                }

                            }
                        }
                    }
                });
                // A tag measured at 100 pixels with offset 11 gets a width of 100 + 22 = 122.
                LayoutParams lp = new LayoutParams(ints.get(x)+offset*2, LayoutParams.WRAP_CONTENT);
                lp.setMargins(offset, offset, offset, offset);
                addView(tag, x, lp);
            }
        }catch (Exception e){
            // A failure while building is printed and swallowed, so the layout keeps only the tags
            // added before it.
            e.printStackTrace();
        }
    }

    public void setSelecPos(int selecPos) {
        // Only the stored index changes, and the checks on existing tags stay as they are until
        // the next setAdapter.
        if(this.selecPos != selecPos){
            this.selecPos = selecPos;
        }
    }

    public void setTagClickListener(TagClickListener tagClickListener) {
        this.tagClickListener = tagClickListener;
    }

    public interface TagClickListener{
        public void onTagClick(int pos,int code);
    }
}
