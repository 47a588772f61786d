/*
 * Contract for a host that returns refresh-capable and base fragments by index, selects tabs, and
 * toggles loading and refresh state.
 */
package app.callback;

import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;

public interface FragmentHost
{
	RefreshContentFragment getRefreshFragment(int index);

	void setLoading(String tag, boolean hide);

	BaseFragment getBaseFragment(int index);

	void selectTab(int index);

	void setRefreshEnabled(boolean enabled);
}
