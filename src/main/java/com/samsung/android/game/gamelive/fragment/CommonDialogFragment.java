/*
 * Wraps AlertDialog in a configurable DialogFragment: setters store resource ids, where -1 means
 * unset, together with arrays, an adapter and a custom view. onCreateDialog adds to the builder
 * only the parts whose id is positive or whose object is non-null, and each click forwards to the
 * DialogResponse if one is set. The instance is retained so that this configuration survives
 * rotation, and onDestroyView stops the dialog's teardown from being reported as a dismissal.
 */
package com.samsung.android.game.gamelive.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

@SuppressLint("ValidFragment")
public class CommonDialogFragment extends DialogFragment {

    private Context context;

    /**
     * Each id starts at -1; onCreateDialog tests with > 0, so 0 also counts as unset.
     */
    private int title = -1;
    private int message = -1;
    private int customLayoutId = -1;
    /**
     * Inflated at once in setCustomView with the stored context, which must be non-null at that
     * time.
     */
    private View customView;

    private int positive = -1;
    private int negative = -1;
    private int neutral = -1;

    private CharSequence[] items;
    private int arrayResItems = -1;

    private String[] singleChoiceItems;
    /**
     * The index checked at first; AlertDialog treats -1 as no item checked.
     */
    private int itemIndex;

    private ListAdapter adapter;

    private DialogResponse response;

    /**
     * Each callback receives the fragment, so one listener can serve several dialogs.
     */
    public interface DialogResponse {
        void positivePressed(DialogFragment fragment);

        void neutralPressed(DialogFragment fragment);

        void negativePressed(DialogFragment fragment);

        void itemClicked(DialogFragment fragment, int index);

        void onCancel(DialogFragment fragment);

        void onDismiss(DialogFragment fragment);
    }

    public CommonDialogFragment() {
        this.context = getActivity();
    }

    public CommonDialogFragment(Context _context) {
        this.context = _context;
    }

    public void setTitle(int title) {
        this.title = title;
    }

    /**
     * Inflated with a null parent, so the root's layout attributes from the XML are not applied.
     */
    void inflateCustomView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        customView = inflater.inflate(customLayoutId, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retain dialogs across rotations
        this.setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void setCustomView(int layout) {
        customLayoutId = layout;
        // Any id above -1 inflates a new view, and each call replaces the previous one.
        if (customLayoutId > -1) {
            inflateCustomView();
        }
    }

    public View getCustomView() {
        return customView;
    }

    public void setMessage(int msg) {
        message = msg;
    }

    public void setPositive(int positive) {
        this.positive = positive;
    }

    public void setNegative(int negative) {
        this.negative = negative;
    }

    public void setNeutral(int neutral) {
        this.neutral = neutral;
    }

    public void setSingleChoiceItems(String[] items, int itemIndex) {
        this.singleChoiceItems = items;
        this.itemIndex = itemIndex;
    }

    public void setItems(CharSequence[] items) {
        this.items = items;
    }

    public void setItems(int items) {
        this.arrayResItems = items;
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
    }

    public void setResponse(DialogResponse response) {
        this.response = response;
    }

    /**
     * Final so subclasses cannot bypass the forwarding to the response.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (response != null) {
            response.onCancel(this);
        }
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (response != null) {
            response.onDismiss(this);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Title
        if (title > 0) {
            builder.setTitle(title);
        }

        // Message
        if (message > 0) {
            builder.setMessage(message);
        }

        // Custom View
        if (customView != null) {
            // A retained custom view may still sit in the previous dialog's content, and
            // AlertDialog throws IllegalStateException when a view that already has a parent is
            // added, so it is detached first.
            if (customView.getParent() instanceof ViewGroup) {
                ((ViewGroup) customView.getParent()).removeView(customView);
            }
            builder.setView(customView);
        }

        // Single choice items
        if (singleChoiceItems != null) {
            builder.setSingleChoiceItems(singleChoiceItems, itemIndex,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int index) {
                            if (response != null) {
                                response.itemClicked(CommonDialogFragment.this, index);
                            }
                        }
                    });
        }

        // Adapter
        if (adapter != null) {
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int index) {
                    if (response != null) {
                        response.itemClicked(CommonDialogFragment.this, index);
                    }
                }
            });
        }

        // Items
        if (items != null) {
            // The array wins over the resource id: with both set, only the array is shown.
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int index) {
                    if (response != null) {
                        response.itemClicked(CommonDialogFragment.this, index);
                    }
                }
            });
        } else if (arrayResItems > 0) {
            builder.setItems(arrayResItems, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int index) {
                    if (response != null) {
                        response.itemClicked(CommonDialogFragment.this, index);
                    }
                }
            });
        }

        // Positive button
        if (positive > 0) {
            // Each button is added only for an id above 0; by default AlertDialog dismisses after
            // the response is called.
            builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (response != null) {
                        response.positivePressed(CommonDialogFragment.this);
                    }
                }
            });
        }

        // Neutral button
        if (neutral > 0) {
            builder.setNeutralButton(neutral, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (response != null) {
                        response.neutralPressed(CommonDialogFragment.this);
                    }
                }
            });
        }

        // Negative button
        if (negative > 0) {
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (response != null) {
                        response.negativePressed(CommonDialogFragment.this);
                    }
                }
            });
        }

        return builder.create();
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message keeps the dismiss in super.onDestroyView from reaching
        // onDismiss, so a rotation neither removes the retained fragment nor reports onDismiss to
        // the response.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }
}
