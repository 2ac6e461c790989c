/*
 * Auto-complete text field for entering recipients. It hands completed selections to the owning
 * ContactPickerActivity and keeps a list of numbers set from outside. Choosing a suggestion flags
 * the text if it contains ";" or ",", then posts a message so that addRecipientFromEditor runs
 * later on the handler's thread rather than inside the click callback. Private IME commands go to
 * a registered listener when one is set. The invalid-character and error flags are plain state for
 * callers to read and reset.
 */
package com.samsung.android.game.gamelive.contactpicker;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.samsung.android.game.gamelive.activity.ContactPickerActivity;

import java.util.ArrayList;
import java.util.List;

public class RecipientsEditor extends AutoCompleteTextView {

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the view; message 1
	 * is the only one acted on.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				picker.addRecipientFromEditor();
				break;
			}
		}
	};

	private boolean invalidChar = false;
    private boolean errorFlag = false;
    private OnPrivateIMECommandListener privateIMECommandListener = null;
    private  ContactPickerActivity picker;
	public void setPicker(ContactPickerActivity picker) {
		this.picker = picker;
	}

	/**
	 * Created at the end of the constructor, so it exists for the view's lifetime. setRecipients
	 * replaces its contents and getNumbers returns a copy.
	 */
	private List<String> recipients;

	public int getRecipientCount() {
		return recipients.size();
	}

	public List<String> getNumbers() {
		return new ArrayList<String>(recipients);
	}

	public void setRecipients(String[] list) {
		recipients.clear();
		if (list != null) {
			for (String num : list) {
				recipients.add(num);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) { 
		super.onLayout(changed, left, top, right, bottom);
	} 

    public void setOnPrivateIMECommandListener(OnPrivateIMECommandListener listener) {
        privateIMECommandListener = listener;
    }
    @Override
    public boolean onPrivateIMECommand(String action, Bundle data) {
    	// When a listener is registered it takes every command and its result is returned;
    	// otherwise the default handling applies.
    	return privateIMECommandListener != null ? privateIMECommandListener.onPrivateIMECommand(action, data) : super.onPrivateIMECommand(action, data);
    }
    public boolean getInvalidChar() {
        return invalidChar;
    }

    public void setInvalidChar(boolean invalidChar) {
        this.invalidChar = invalidChar;
    }

    public void setErrorFlag(boolean errorFlag) {
        this.errorFlag = errorFlag;
    }

    public boolean getErrorFlag() {
        return errorFlag;
    }
    @Override 
    public View focusSearch(int direction) {
        View rlt = super.focusSearch(direction);
        
        if (rlt != null) {
            if (!(rlt instanceof EditText)) {
            }
        }
        
        return rlt;
        
    }
	public RecipientsEditor(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.autoCompleteTextViewStyle);
		this.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		// Suggestions start after one typed character.
		this.setThreshold(1);
		this.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					// Resets horizontal text scaling to normal whenever the field has text.
					setTextScaleX((float) 1.0);
				}
			}

			public void afterTextChanged(Editable s) {
				boolean h = isPerformingCompletion();
				if(h){
					
				}
			}
		});
		
	this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
   			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				 // The instanceof test also covers null, so clicks do nothing until setPicker has
				 // been called.
				 if( picker instanceof ContactPickerActivity ) {
		            	String NumberTemp = getText().toString();
		                // Checks the whole field text: "Jane; 123" sets the flag. It is only ever
		                // set here, so clearing it is left to callers.
		                if (NumberTemp.contains(";") || NumberTemp.contains(",")) {
		                    setInvalidChar(true);
		                }
			
				Message.obtain(handler, 1).sendToTarget();
			}
            }
         });
 	recipients = new ArrayList<String>(); 
 }
	}
