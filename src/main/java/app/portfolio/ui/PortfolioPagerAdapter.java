/*
 * Supplies five fragment pages to the host's ViewPager. getItem builds a new panel for a position.
 * instantiateItem stores each page's fragment in a matching field, which getFragment later
 * returns. It also sets host.childFM to the first page instantiated while that is still null.
 * Calling getFragment for a page not yet built triggers instantiateItem to fill the field.
 */
package app.portfolio.ui;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.external.RefreshContentFragment;

import app.chatroom.ChatRoomFragment;
import app.chatroom.OrderDetailPanel;
import app.chatroom.OrderOverviewPanel;
import app.chatroom.PortfolioFragment;
import app.chatroom.QuotePanelFragment;
import app.chatroom.StockOnHandPanel;

public class PortfolioPagerAdapter extends FragmentPagerAdapter {

    private StockOnHandPanel fragment0;
    private OrderOverviewPanel fragment1;
    private OrderDetailPanel fragment2;
    private PortfolioFragment fragment3;
    private QuotePanelFragment fragment4;
    private ChatRoomFragment host;
    private ViewPager pager;

    public PortfolioPagerAdapter(FragmentManager fm,ChatRoomFragment host) {
        super(fm);
        this.host = host;
        // The pager is read from the host once, so host.viewPager must already be set when this
        // adapter is constructed.
        pager = host.viewPager;
    }

    /**
     * For positions 0 to 4, if the cached field is empty, instantiateItem fills it as a side
     * effect and that field is returned. Both branches of the inner null check return the same
     * field, and any other position gives null.
     */
    public Fragment getFragment(int pos) {
        Fragment f = null;
        switch (pos) {
            case (0): {
                if(fragment0 == null){
                    f = (Fragment) instantiateItem(pager, 0);
                    if(f != null){
                        return fragment0;
                    }else{
                        return fragment0;
                    }
                }else{
                    return fragment0;
                }
            }
            case (1): {
                if(fragment1 == null){
                    f = (Fragment) instantiateItem(pager, 1);
                    if(f != null){
                        return fragment1;
                    }else{
                        return fragment1;
                    }
                }else{
                    return fragment1;
                }
            }
            case (2): {
                if(fragment2 == null){
                    f = (Fragment) instantiateItem(pager, 2);
                    if(f != null){
                        return fragment2;
                    }else{
                        return fragment2;
                    }
                }else{
                    return fragment2;
                }
            }
            case (3): {
                if(fragment3 == null){
                    f = (Fragment) instantiateItem(pager, 3);
                    if(f != null){
                        return fragment3;
                    }else{
                        return fragment3;
                    }
                }else{
                    return fragment3;
                }
            }
            case (4): {
                if(fragment4 == null){
                    f = (Fragment) instantiateItem(pager, 4);
                    if(f != null){
                        return fragment4;
                    }else{
                        return fragment4;
                    }
                }else{
                    return fragment4;
                }
            }
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        // Five pages, matching getItem's cases 0 to 4 and the five cached fields.
        return 5;
    }

    @Override
    public Fragment getItem(int pos) {
        switch(pos) {

            // FragmentPagerAdapter calls this only when the FragmentManager has no fragment for
            // the position, and every panel receives the same pager and host.
            case 0: return StockOnHandPanel.newInstance(pager,host);

            case 1: return OrderOverviewPanel.newInstance(pager,host);

            case 2: return OrderDetailPanel.newInstance(pager,host);

            case 3: return PortfolioFragment.newInstance(pager,host);

            case 4: return QuotePanelFragment.newInstance(pager,host);

            default: return null;
        }
    }

    @Override
    public int getItemPosition(Object object){
        // The default FragmentPagerAdapter result is POSITION_UNCHANGED, so notifyDataSetChanged
        // does not recreate existing pages.
        return super.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int position){
        // The default returns null, so the pages have no titles.
        return super.getPageTitle(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position){
        Fragment fragment = null;
        // reuse the existing quote panel once when the host was opened from a stock
        if (position == 4 && fragment4 != null && host.is180ToChat) {
            fragment = fragment4;
            // The flag is cleared here so the quote panel is reused only on the first
            // instantiation after the host sets it.
            host.is180ToChat = false;
        } else {
            fragment = (Fragment) super.instantiateItem(container, position);
        }
        // The casts depend on getItem's ordering; a fragment of another type at one of these
        // positions throws ClassCastException.
        if(position == 0){
            fragment0 = (StockOnHandPanel) fragment;
        }
        if(position == 1){
            fragment1 = (OrderOverviewPanel) fragment;
        }
        if(position == 2){
            fragment2 = (OrderDetailPanel) fragment;
        }
        if(position == 3){
            fragment3 = (PortfolioFragment) fragment;
        }
        if(position == 4){
            fragment4 = (QuotePanelFragment) fragment;
        }
        // Once set, childFM keeps the first page instantiated, which must be a
        // RefreshContentFragment or the cast fails.
        if(host.childFM == null)
            host.childFM = (RefreshContentFragment)fragment;
        return fragment;
    }
}
