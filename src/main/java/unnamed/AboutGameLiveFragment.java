/*
 * Shows an about screen: icon, title, version, then either a latest-version note or an update
 * button, plus two underlined link texts. The inflated layout holds a portrait and a landscape
 * variant. bindLayout shows the variant that matches the stored orientation, hides the other and
 * points every view field at the shown one, so setupListeners must run after each bindLayout. An
 * update check started in onCreateView may rebind later from the static update flag. Link taps are
 * debounced and switch the hosting settings activity to another fragment after a delay.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.activity.GameLiveSettingsActivity;
import com.samsung.android.game.gamelive.utility.AppLog;
import com.samsung.android.game.gamelive.utility.UiUtil;
import com.samsung.android.game.gamelive.utility.VersionUtil;

public class AboutGameLiveFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Process-wide flag shared by every instance. It is false until setUpdateAvailable is called,
     * and bindLayout reads it to choose between the latest-version note and the update button.
     */
    private static boolean isUpdateAvailableFlag = false;

    public static boolean isUpdateAvailable() {
        return isUpdateAvailableFlag;
    }

    /**
     * Only changes what the next bindLayout shows; no view is updated here.
     */
    public static void setUpdateAvailable(boolean updateAvailable) {
        AboutGameLiveFragment.isUpdateAvailableFlag = updateAvailable;
    }

    private static String TAG2 = "SettingAboutGameLive: ";
    private TextView appTitleText;
    private Button updateButton;
    private ImageView gameLiveIcon;
    private TextView versionText;
    private TextView versionInfoText;
    private TextView termsText;
    private TextView openSourceText;
    /**
     * Orientation the layout was last bound for. It is 0 until onCreateView reads the real value,
     * and onConfigurationChanged compares against it.
     */
    private int orientation = 0;
    private Context context;

    /**
     * Cleared while a link's delayed navigation is pending and set again 100 ms after it runs, so
     * repeated taps in that window are ignored.
     */
    private boolean termsClickable = true;
    private boolean openSourceClickable = true;

    public AboutGameLiveFragment(){};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container there is nothing to attach to, so no view is built and no update check
        // starts.
        if(container == null) {
            return null;
        }

        context = getActivity().getApplicationContext();

        // The check answers later on the main thread: "no update" and "update available" (which
        // StubUtil records in the update-available flag) rebind the screen if it is still shown.
        // The value logged below only reflects earlier setUpdateAvailable calls.
        StubUtil.checkUpdate(new StubUpdateListener() {
            @Override
            public void onStatusZero(StubUpdateResponse responseData) {
            }
            @Override
            public void onStatusOne(StubUpdateResponse responseData) {
                // The isAdded and parentView checks skip the rebind when the fragment is detached
                // or has no bound layout. Listeners are not reattached: with the orientation
                // unchanged, bindLayout finds the same views, which keep theirs.
                if (isAdded() && parentView != null) bindLayout();
            }
            @Override
            public void onStatusTwo(StubUpdateResponse responseData) {
                if (isAdded() && parentView != null) bindLayout();
            }
            @Override
            public void onStatusThree(StubUpdateResponse responseData) {
            }
            @Override
            public void onStatusFour(StubUpdateResponse responseData) {
            }
            @Override
            public void onStatusFive(StubUpdateResponse responseData) {
            }
        }, context,"com.samsung.android.game.gamelive");

        AppLog.debug(TAG2, "isUpdateAvailable : " + isUpdateAvailable());

        // Read before inflating because bindLayout picks the portrait or landscape variant from
        // it.
        orientation = getResources().getConfiguration().orientation;
        contentView = inflater.inflate(R.layout.setting_aboutgames_header, container, false);

        bindLayout();

        setupListeners();

        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a real orientation change rebinds; other configuration changes keep the current
        // views.
        if(orientation != newConfig.orientation) {
            orientation = newConfig.orientation;

            // Focus is captured while the old variant is still visible, because bindLayout is
            // about to hide it.
            if (parentView != null && parentView.findFocus() != null) {
                saveCurrentFocus(parentView.findFocus());
            }

            bindLayout();

            // The view fields now point into the other variant, whose views have no click
            // listeners yet.
            setupListeners();

            restoreFocus();
        }

    }

    private void bindLayout() {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            parentView = (LinearLayout) contentView.findViewById(R.id.layout_portrait);
            contentView.findViewById(R.id.layout_landscape).setVisibility(View.GONE);
            parentView.setVisibility(View.VISIBLE);

            // add top padding while the mobile keyboard is on
            LinearLayout belowLayout = (LinearLayout)parentView.findViewById(R.id.below_layout);
            // The zero-padding test keeps the extra padding from being added again on later
            // rebinds.
            if(belowLayout!=null && belowLayout.getPaddingTop()==0) {
                Point size = new Point();
                getHostActivity().getWindowManager().getDefaultDisplay().getSize(size);
                Display display = ((WindowManager)getHostActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                display.getSize(size);
                float density  = getResources().getDisplayMetrics().density;
                if(UiUtil.isMobileKeyboardOn(getHostActivity().getApplicationContext())) {
                    // Height is worked in dp. With size.y at 2000 px and density 2.5, screenHeight
                    // is 800, then 1002 after adding 202; diff is 785, and 1962 px are added to
                    // the top padding.
                    int screenHeight = (int)(size.y / density);
                    int customKeyboardHeight = 202;
                    screenHeight += customKeyboardHeight;
                    int visibleHeight = 217;
                    int diff = screenHeight - visibleHeight;
                    int padding = (int)((double) diff * density);
                    belowLayout.setPadding(belowLayout.getPaddingLeft(), belowLayout.getPaddingTop()+padding, belowLayout.getPaddingRight(), belowLayout.getPaddingBottom());
                }
            }
        } else {
            // The landscape variant gets no keyboard padding.
            parentView = (LinearLayout) contentView.findViewById(R.id.layout_landscape);
            contentView.findViewById(R.id.layout_portrait).setVisibility(View.GONE);
            parentView.setVisibility(View.VISIBLE);
        }

        gameLiveIcon = (ImageView) parentView.findViewById(R.id.game_live_icon);
        gameLiveIcon.setBackground(getHostActivity().getDrawable(R.drawable.app_launcher_large));

        appTitleText = (TextView)parentView.findViewById(R.id.tv_app_title);
        appTitleText.setText(getHostActivity().getString(R.string.DREAM_GLS_HEADER_GAME_LIVE));

        String versionLabel = getHostActivity().getString(R.string.DREAM_GLS_BODY_VERSION_PS, VersionUtil.getVersionName(getHostActivity()));
        versionText = (TextView)parentView.findViewById(R.id.tv_version);
        versionText.setText(versionLabel);

        versionInfoText = (TextView)parentView.findViewById(R.id.tv_version_info2);
        versionInfoText.setText(getHostActivity().getString(R.string.DREAM_GLS_BODY_THIS_IS_THE_LATEST_VERSION));

        // Each rebind sets a new click listener on the button. It opens the store intent built for
        // this app's own package name.
        updateButton = (Button) parentView.findViewById(R.id.but_update);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resolvedIntent = StubUtil.createStoreIntent("com.samsung.android.game.gamelive");
                startActivity(resolvedIntent);
            }
        });

        if(isUpdateAvailable()){
            versionInfoText.setVisibility(View.GONE);
            updateButton.setVisibility(View.VISIBLE);
        }else{
            versionInfoText.setVisibility(View.VISIBLE);
            updateButton.setVisibility(View.GONE);
        }

        termsText = (TextView)parentView.findViewById(R.id.tv_tnc);
        // Wrapping the string in u tags and passing it through Html.fromHtml draws it underlined;
        // the link colour is set separately.
        termsText.setText(
                Html.fromHtml("<u>"+getString(R.string.DREAM_GLS_HEADER_TERMS_AND_CONDITIONS_ABB7)+"</u>")
        );
        termsText.setTextColor(getHostActivity().getResources().getColor(R.color.hyperlink_text_color));

        openSourceText = (TextView)parentView.findViewById(R.id.tv_opensource);
        openSourceText.setText(
                Html.fromHtml("<u>"+getString(R.string.DREAM_GLS_OPT_OPEN_SOURCE_LICENSE)+"</u>")
        );
        openSourceText.setTextColor(getHostActivity().getResources().getColor(R.color.hyperlink_text_color));

        // Reads the system font size step, defaulting to 0 when unset. The gap shrinks by 1 dp per
        // step: step 0 gives 9 dp, step 3 gives 6 dp, and any step above 9 is treated as 6, which
        // gives 3 dp.
        int fontScaleStep = Settings.Global.getInt(getActivity().getContentResolver(), "font_size", 0);
        if(fontScaleStep > 9) {
            // we limit the max step to 6
            fontScaleStep = 6;
        }
        int gapHeight = 9-fontScaleStep;
        int spaceHeight = UiUtil.dpToPx(getContext(),gapHeight);
        View space = parentView.findViewById(R.id.margin_view_1);
        // The new params replace the existing ones, with width 0 and the computed height in px.
        space.setLayoutParams(new LinearLayout.LayoutParams(0, spaceHeight));
    }

    @Override
    public void onResume() {
        super.onResume();
        getHostActivity().setTitle(getHostActivity().getString(R.string.DREAM_GLS_HEADER_ABOUT_GAME_LIVE_ABB));

        // Focus saved by a click or an orientation change is preferred; failing that, the
        // open-source link text takes focus.
        boolean refocused = restoreFocus();
        if(!refocused) {
            openSourceText.requestFocus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Must run after bindLayout, since both fields are rebound there.
     */
    void setupListeners() {
        termsText.setOnClickListener(this);
        openSourceText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // The Handler is created on the calling thread, which is the main thread for clicks, so
        // the delayed runnables run there too.
        Handler handler = new Handler();

        // Saved before navigating so that restoreFocus can later return focus to the tapped link.
        saveCurrentFocus(v);

        switch(vId) {
            case R.id.tv_tnc:
                // The 300 ms wait before showing the fragment, plus 100 ms after it, keeps the
                // flag false for about 400 ms, so double taps are dropped.
                if(termsClickable) {
                    termsClickable = false;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((GameLiveSettingsActivity) getHostActivity()).showFragment("FRAGMENT_TERMS_AND_CONDITIONS_TOOLS");
                            // A fresh Handler on the same thread re-enables the link 100 ms after
                            // the fragment switch.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    termsClickable = true;
                                }
                            }, 100);
                        }
                    }, 300);
                }
                break;

            // Same debounce as the terms link, but with its own flag, so each link is guarded
            // separately.
            case R.id.tv_opensource:
                if(openSourceClickable) {
                    openSourceClickable = false;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((GameLiveSettingsActivity) getHostActivity()).showFragment("FRAGMENT_OPEN_SOURCE_LICENSE_TOOLS");
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    openSourceClickable = true;
                                }
                            }, 100);
                        }
                    }, 300);
                }
                break;
        }
    }
}
