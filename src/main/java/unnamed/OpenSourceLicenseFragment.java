/*
 * Shows the bundled open-source license text in a text view on a settings screen. The view is
 * inflated in onCreateView; once the host activity exists, the text is read from an app asset and
 * set on tv_content. A change of orientation reads and sets the text again. Asset lines are joined
 * with newline characters, and the result is an empty string if the asset cannot be opened or
 * read.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.utility.AppLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class OpenSourceLicenseFragment extends BaseFragment {
	private static String TAG3 = "SettingOpenSourceLicense";
	/**
	 * Last orientation seen, so onConfigurationChanged reloads the text only when the orientation
	 * really differs; it is set from the current configuration in onCreateView.
	 */
	private int orientation = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no parent container no view is built, so nothing is inflated or returned.
		if (container == null) return null;
		orientation = getResources().getConfiguration().orientation;
		contentView = inflater.inflate(R.layout.setting_open_source_license, container, false);

		return contentView;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		showLicenseText();
		refreshLayout();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(orientation != newConfig.orientation) {
			orientation = newConfig.orientation;
			showLicenseText();
			refreshLayout();
		}
	}
	
	private void showLicenseText() {
		String licenseText = readAsset(getHostActivity(),("announcement/opensource_gamelive.txt"));
		TextView contentview = (TextView)contentView.findViewById(R.id.tv_content);
		contentview.setText(licenseText);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		getHostActivity().setTitle(R.string.DREAM_GLS_OPT_OPEN_SOURCE_LICENSE);
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	void refreshLayout() {
	}
	
	private String readAsset(Context context, String path) {
	    String res = "";
	    BufferedReader reader = null;
	    try {
	        StringBuilder builder = new StringBuilder();
	        InputStream stream = context.getAssets().open(path);
	        reader = new BufferedReader(
	            new InputStreamReader(stream));
	        boolean first = true;
	        String line;
	        while ((line = reader.readLine()) != null) {
	            // A newline goes only between lines, so lines "a" and "b" become "a\nb" with no
	            // trailing newline; readLine has already dropped each original line ending.
	            if (first) first = false; else builder.append('\n');
	            builder.append(line);
	        }
	        res = builder.toString();
	    } catch (IOException e) {
	        AppLog.error(TAG3,"Error opening asset " + path);
	    }
	    finally {
	        // reader is still null if opening the asset threw, so there is nothing to close in
	        // that case.
	        if (reader != null) {
	            try { reader.close(); }
	            catch (IOException e) { AppLog.error(TAG3, "Error closing asset " + path); }
	        }
	    }
	    return res;
	}

}
