/*
 * Shows every item of one discovery section in a vertical grid under a toolbar. onCreate reads the
 * section from an intent extra and sets up the toolbar. Only when a section was found does it pick
 * an adapter by the section's runtime type and size the grid. Column count and item spacing depend
 * on the section's isEnabled flag, the screen density and the orientation. The toolbar's back
 * arrow finishes and removes the task, while the system back key sets RESULT_OK first.
 */
package com.samsung.android.game.gamelive.discovery;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.utility.AppLog;
import com.samsung.android.game.gamelive.utility.UiUtil;

import java.lang.reflect.Field;

import unnamed.DiscoveryAdapters;
import unnamed.GameSection;
import unnamed.SectionModels;
import unnamed.VideoListViewHolder;
import unnamed.DiscoveryCards;

@Deprecated
public class VideoGridActivity extends AppCompatActivity {
    private RecyclerView.Adapter<VideoListViewHolder> adapter;
    private SectionModels.SectionInfo themeInfo;
    private Configuration configuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery_theme);
        Intent intent = getIntent();
        configuration = getResources().getConfiguration();
        themeInfo = readThemeInfo(intent);
        setUpToolbar();
        // Without a section there is nothing to lay out, and the grid stays empty.
        if (themeInfo != null) {
            setUpRecycler();
        }
    }

    /**
     * Returns null when the extra is missing; otherwise resets the section's count to 0 before any
     * adapter sees it.
     */
    public static SectionModels.SectionInfo readThemeInfo(Intent intent) {
        SectionModels.SectionInfo themeInfo = (SectionModels.SectionInfo) intent.getSerializableExtra("key_game_list_theme_info");
        if (themeInfo != null) {
            themeInfo.setCount(0);
        }
        return themeInfo;
    }

    protected void setUpToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        toolbar.setNavigationIcon(R.drawable.auto_mirrored_gamehome_launcher_btn_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the activity together with its task and, unlike onBackPressed, sets no
                // result.
                VideoGridActivity.this.finishAndRemoveTask();
            }
        });

        if (themeInfo != null) {
            setTitle(themeInfo.getTitle());
        }

        TextView titleTextView = null;
        try {
            // Reads the toolbar's private title view by reflection. The field is looked up on the
            // toolbar's exact runtime class, and any failure is logged and leaves titleTextView
            // null, in which case limitTitleSize does nothing.
            Field f = toolbar.getClass().getDeclaredField("mTitleTextView");
            f.setAccessible(true);
            titleTextView = (TextView) f.get(toolbar);
        } catch (Exception ex) {
            AppLog.debug("VideoGridActivity", "initToolbar " + ex);
        }

        Resources r = getResources();
        limitTitleSize(titleTextView, r.getInteger(R.integer.discovery_actionbar_title_max_lines), r.getDimensionPixelSize(R.dimen.discovery_action_bar_title_text_size_for_max_line));
    }

    private static void limitTitleSize(final TextView textView, final int maxLines, final int size) {
        if (textView != null) {
            // Posted so the check runs after the title has been laid out and getLineCount reflects
            // the real wrapping.
            textView.post(new Runnable() {
                @Override
                public void run() {
                    if (textView.getLineCount() >= maxLines) {
                        // Skips the change when the title already uses the target size, so a
                        // repeated run does not resize it again.
                        if ((int) textView.getTextSize() != size) {
                            textView.setMaxLines(maxLines);
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                        }
                    }
                }
            });
        }
    }

    private void setUpRecycler() {
        // Each branch casts the adapter to the type its factory returns and sets it to show all
        // items without a header. If the section matches none of the four types, the adapter stays
        // null and the grid shows nothing.
        if (themeInfo instanceof ThemeSelection.ThemeItem) {
            adapter = com.samsung.android.game.gamelive.discovery.DiscoveryAdapters.createAdapter();
            ((com.samsung.android.game.gamelive.discovery.DiscoveryAdapters.DiscoveryAdapter) adapter).setShowAll(true);
            ((com.samsung.android.game.gamelive.discovery.DiscoveryAdapters.DiscoveryAdapter) adapter).setHasHeader(false);
            ((com.samsung.android.game.gamelive.discovery.DiscoveryAdapters.DiscoveryAdapter) adapter).setData(themeInfo);
        } else if (themeInfo instanceof DiscoverySection.SectionItem) {
            adapter = DiscoveryView.createAdapter();
            ((DiscoveryView.DiscoveryAdapter) adapter).setShowAll(true);
            ((DiscoveryView.DiscoveryAdapter) adapter).setHasHeader(false);
            ((DiscoveryView.DiscoveryAdapter) adapter).updateSection(themeInfo);
        } else if (themeInfo instanceof GameSection.Entry) {
            adapter = DiscoveryAdapters.newAdapter();
            ((DiscoveryAdapters.DiscoveryAdapter) adapter).setShowAllItems(true);
            ((DiscoveryAdapters.DiscoveryAdapter) adapter).setShowThemeHeader(false);
            ((DiscoveryAdapters.DiscoveryAdapter) adapter).setData(themeInfo);
        } else if (themeInfo instanceof SectionModels.SectionData) {
            adapter = DiscoveryCards.createAdapter();
            ((DiscoveryCards.GenericAdapter) adapter).setShowAllItems(true);
            ((DiscoveryCards.GenericAdapter) adapter).setHasHeader(false);
            ((DiscoveryCards.GenericAdapter) adapter).setData(themeInfo);
        }

        // Starts from the resource value. Enabled sections override it with 3 columns at 540 dpi
        // and 4 otherwise, and landscape adds one, so an enabled section at 540 dpi in landscape
        // gets 4 columns.
        int numColumns = this.getResources().getInteger(R.integer.discovery_theme_grid_span_count);

        // themeInfo is non-null here because onCreate calls this method only after a section was
        // read.
        if (themeInfo.isEnabled()) {
            if (configuration.densityDpi == 540) {
                numColumns = 3;
            } else {
                numColumns = 4;
            }
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            numColumns += 1;
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(createLayoutManager(numColumns));
        recyclerView.setAdapter(adapter);
        // The decoration gets the same column count as the layout manager, so its spacing matches
        // the grid.
        recyclerView.addItemDecoration(createItemDecoration(numColumns));

        if (themeInfo.isEnabled()) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(recyclerView.getLayoutParams());
            // Enabled sections get extra margins: the top margin adds 19 dp, converted to pixels,
            // to the resource padding, and both sides get the same left-right padding.
            layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.discovery_more_padding_top) + UiUtil.dpToPx(getApplicationContext(), 19.0);
            layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.discovery_more_padding_left_right);
            layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.discovery_more_padding_left_right);
            recyclerView.setLayoutParams(layoutParams);
            recyclerView.requestLayout();
        }
    }

    private GridLayoutManager createLayoutManager(int numColumns) {
        // Orientation 1 is RecyclerView's vertical orientation, and the layout is not reversed.
        return new GridLayoutManager(this, numColumns, 1, false);
    }

    private RecyclerView.ItemDecoration createItemDecoration(int numColumns) {
        return new GridSpacingDecoration(numColumns, themeInfo.isEnabled());
    }

    @Override
    public void onBackPressed() {
        // The result is set before super, so it is already in place when the activity finishes.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }
}
