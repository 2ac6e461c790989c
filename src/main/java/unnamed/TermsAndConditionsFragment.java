/*
 * Shows terms-of-service text from TosUtil in a text view and sets the host screen's title on
 * resume. The text is set during onCreateView and set again when the orientation changes. The
 * "isTools" argument is read into toolsMode and logged.
 */
package unnamed;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.utility.AppLog;
import com.samsung.android.game.gamelive.utility.TosUtil;

public class TermsAndConditionsFragment extends BaseFragment {
	private static String TAG4 = "SettingTermsAndConditions";
	private boolean toolsMode;
	/**
	 * Set in onCreateView; a configuration change that keeps the same orientation leaves the text
	 * as it is.
	 */
	private int orientation = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// No container means no view is inflated and no text is set.
		if (container == null) return null;
		Bundle bundle = getArguments(); 
		if(bundle != null) {
			toolsMode = bundle.getBoolean("isTools", false);	
			AppLog.debug(TAG4,"SettingTermsAndConditions:bundle = " + toolsMode);
		}
		orientation = getResources().getConfiguration().orientation;
		contentView = inflater.inflate(R.layout.setting_terms_and_conditions, container, false);
		// Text is set right after inflation, because showTermsText looks up tv_content in
		// contentView.
		showTermsText();
		refreshLayout();
		return contentView;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(orientation != newConfig.orientation) {
			orientation = newConfig.orientation;
			showTermsText();
			refreshLayout();
		}
	}

	private void showTermsText() {
		TextView contentview = (TextView)contentView.findViewById(R.id.tv_content);
		contentview.setText(TosUtil.getTosText(getContext()));
		
	}

	void refreshLayout() {
	}
	
	@Override
	public void onResume(){
		super.onResume();
		getHostActivity().setTitle(R.string.DREAM_GLS_HEADER_TERMS_AND_CONDITIONS_ABB7);
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
}
