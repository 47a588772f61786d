/*
 * Keeps its own copy of the account list and the last chosen index, and builds a fresh
 * single-choice list popup on each show. Every selection path ends in setSelectedIndex: a tapped
 * row, or any of the several select methods called from code. setSelectedIndex checks the index
 * range, stores it and notifies both listener kinds in turn. The stored index is not reset by
 * setAccounts.
 */
package app.trade2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup list of the trading accounts under the trade bar or a ticket. Choosing a row, or selecting
 * one from code, reports its index and text to the select listener; -1 or an unknown account
 * selects nothing.
 */
public class AccountPicker {
    public interface AccountSelectListener {
        void onAccountSelected(int index, String account);
    }

    public interface SelectListener {
        void onSelected(int index, String account);
    }

    public interface DismissListener {
        void onDismiss();
    }

    /**
     * The picker owns this list. setAccounts clears and refills it, so later changes to the
     * caller's list do not show here.
     */
    private final List<String> accounts = new ArrayList<>();
    private AccountSelectListener accountSelectListener;
    private SelectListener selectListener;
    private DismissListener dismissListener;
    private PopupWindow popup;
    private int selectedIndex = -1;

    public AccountPicker(List<String> accounts) {
        setAccounts(accounts);
    }

    public void setAccounts(List<String> list) {
        accounts.clear();
        if (list != null) accounts.addAll(list);
    }

    public void setOnAccountSelectListener(AccountSelectListener listener) {
        accountSelectListener = listener;
    }

    /**
     * This overload sets the same field as setOnAccountSelectListener. The SelectListener overload
     * fills a second slot, and both listeners can be active at once.
     */
    public void setSelectListener(AccountSelectListener listener) {
        accountSelectListener = listener;
    }

    public void setSelectListener(SelectListener listener) {
        selectListener = listener;
    }

    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    /** Opens the list below the anchor, or at the bottom of the anchor's window when atBottom. */
    public void show(View anchor, boolean atBottom) {
        Context ctx = anchor.getContext();
        ListView list = new ListView(ctx);
        list.setBackgroundColor(Color.WHITE);
        // A new ListView and adapter are built on every call, so the popup shows the accounts as
        // they are at that moment, with the stored index checked.
        list.setAdapter(new ArrayAdapter<>(ctx, android.R.layout.simple_list_item_single_choice, accounts));
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        if (selectedIndex >= 0) list.setItemChecked(selectedIndex, true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection and its callbacks run before the popup closes, so the listeners
                // see the new account before the dismiss listener fires.
                setSelectedIndex(position);
                popup.dismiss();
            }
        });
        // The last argument makes the popup focusable. Together with a background and outside
        // touches, this lets a tap outside close it without a selection.
        popup = new PopupWindow(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null) dismissListener.onDismiss();
            }
        });
        if (atBottom) {
            popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        } else {
            popup.showAsDropDown(anchor);
        }
    }

    public void setSelectedIndex(int index) {
        // An index outside the list, such as -1 from indexOf for an unknown account, is ignored:
        // the stored index stays and no listener is called.
        if (index < 0 || index >= accounts.size()) return;
        selectedIndex = index;
        String account = accounts.get(index);
        if (accountSelectListener != null) accountSelectListener.onAccountSelected(index, account);
        if (selectListener != null) selectListener.onSelected(index, account);
    }

    public void selectIndex(int index) {
        setSelectedIndex(index);
    }

    public void setSelectedAccount(String account) {
        // Matching uses equals on the account text and takes the first match when the same account
        // appears twice.
        setSelectedIndex(accounts.indexOf(account));
    }

    public void selectAccount(String account) {
        setSelectedAccount(account);
    }

    public void selectValue(String account) {
        setSelectedAccount(account);
    }
}
