package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.activity.MainTransparentActivity;

/**
 * Asks the user to turn on live streaming for the YouTube channel, which YouTube refused an event
 * for. "Open YouTube" shows the channel's features page and leaves the dialog up; OK reports to
 * MainTransparentActivity as result 201 of request 104, and it starts the stream again; Cancel
 * reports RESULT_CANCELED.
 */
public class LoginDialogFragment extends DialogFragment {

    private static final int REQUEST_ACTIVATE_YOUTUBE_LIVE = 104;
    private static final int RESULT_ACTIVATED = 201;

    /**
     * dialogId names the dialog; savedData carries YOUTUBE_CREATE_EVENT_ERRORTYPE.
     */
    public static LoginDialogFragment newInstance(int dialogId, Bundle savedData) {
        LoginDialogFragment fragment = new LoginDialogFragment();
        Bundle args = new Bundle(savedData);
        args.putInt("DIALOG_ID", dialogId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity(), R.style.gamelive_dialog)
                .setTitle(R.string.start_youtube_live_title)
                .setMessage(R.string.start_youtube_live_message)
                .setNeutralButton(R.string.start_youtube_live_open, null)
                .setPositiveButton(R.string.DREAM_GLS_BUTTON_OK_10, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        report(RESULT_ACTIVATED);
                    }
                })
                .setNegativeButton(R.string.DREAM_GLS_BUTTON_CANCEL_10, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        report(Activity.RESULT_CANCELED);
                    }
                })
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set here, not on the builder, so that the dialog stays up while YouTube is open.
        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/features")));
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        report(Activity.RESULT_CANCELED);
    }

    private void report(int resultCode) {
        if (getActivity() instanceof MainTransparentActivity) {
            ((MainTransparentActivity) getActivity()).onActivityResult(REQUEST_ACTIVATE_YOUTUBE_LIVE, resultCode, null);
        }
    }
}
