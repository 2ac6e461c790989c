/*
 * Debounced click handler for the account row: after the base handling, it posts an
 * AccountLoginTask to the fragment with a delay of 300.
 */
package unnamed;

import android.view.View;

class IqiyiAccountClickListener extends BaseFragment.DebouncedClickListener {

    final IqiyiSettingsFragment fragment;

    IqiyiAccountClickListener(IqiyiSettingsFragment fragment) {
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        fragment.postDelayedTask(new AccountLoginTask(this), 300);
    }

}
