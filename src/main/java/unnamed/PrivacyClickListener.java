/*
 * Debounced click handler for the privacy row: after the base handling, it posts a PrivacyOpenTask
 * to the fragment with a delay of 300.
 */
package unnamed;

import android.view.View;

class PrivacyClickListener extends BaseFragment.DebouncedClickListener {

    final IqiyiSettingsFragment fragment;

    PrivacyClickListener(IqiyiSettingsFragment fragment) {
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        fragment.postDelayedTask(new PrivacyOpenTask(this), 300);
    }
}
