/*
 * Shows a text-entry dialog for an AppPlayer and reports the typed text back to it. In visible
 * mode the dialog's own white layout holds an EditText and an OK button. In hidden mode the
 * EditText is added to the host activity's content view and the dialog window is repositioned by
 * setHideInputField, so the context must be an Activity. Edits are reported through
 * reportSoftInputStr with 0 and selection changes through reportSoftInputSelection. OK, Back,
 * editor actions, cancel and the keyboard closing finish through reportStrAndHide with 1. Each
 * field lookup uses the id constants, in the dialog or in the activity depending on
 * mIsInputFieldHidden.
 */
package com.zentelio.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SoftInputDialog extends Dialog implements
		View.OnClickListener, TextWatcher {
	/**
	 * Window flag values, cleared in the constructor only when PlatformSupport.KITKAT_SUPPORT is
	 * true.
	 */
	private static final int LayoutParams_FLAG_TRANSLUCENT_NAVIGATION = 0x08000000;
	private static final int LayoutParams_FLAG_TRANSLUCENT_STATUS = 0x04000000;
	/**
	 * Chooses between the two layouts; createSoftInputView and every field lookup read it, so it
	 * must be set before the content view is built.
	 */
	private boolean mIsInputFieldHidden = false;
	/**
	 * View ids: txtInput and okButton live in the dialog's layout, and inputView lives in the
	 * activity's content view in hidden mode.
	 */
	public static final class id {
		private final static int txtInput = 0x3F050001;
		private final static int okButton = 0x3F050002;
		private final static int inputView = 0x3F050003;

		private id() {}
	}
	
	/**
	 * mPlayer is assigned before setupTextInput because setting the selection there fires
	 * onSelectionChanged, which reports to the player.
	 */
	public SoftInputDialog(Context context, AppPlayer player, String initval,
			int inputType, boolean autoCorrection, boolean multiline,
			boolean secret, boolean blind, String hint, int charLimit,
			int returnType, boolean hideInputField) {
		super(context);
		
		mContext = context;
		mPlayer = player;
		mMultiline = multiline;
		mInputType = inputType;
		// Must run before createSoftInputView, which branches on the flag this sets.
		setHideInputField(hideInputField);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		setContentView(createSoftInputView());
		getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

		// Cancelling reports the current text, not marked as a cancel, only when the player's
		// dismiss type is 2; other types report nothing here.
		this.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (mPlayer != null) {
					if (mPlayer.getInputDismissType() == 2) {
						String strVal = getSoftInputStr();
						reportStrAndHide(strVal, false);
					}
				}
			}
		});
		
		// remove the dimmed background
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		if (PlatformSupport.KITKAT_SUPPORT) {
			getWindow().clearFlags(LayoutParams_FLAG_TRANSLUCENT_NAVIGATION);
			getWindow().clearFlags(LayoutParams_FLAG_TRANSLUCENT_STATUS);
		}
		EditText txt = null;
		// In hidden mode createSoftInputView has already added the field to the activity, so it is
		// found there, and there is no OK button to wire.
		if (mIsInputFieldHidden) {
			Activity activity = (Activity)context;
			txt = (EditText)activity.findViewById(id.inputView);
		}
		else {
			txt = (EditText) findViewById(id.txtInput);
			Button btn = (Button) findViewById(id.okButton);
			// Routes OK taps to onClick.
			btn.setOnClickListener(this);
		}
			
		setupTextInput(txt,
				initval, inputType, autoCorrection, multiline,
				secret, blind, hint, charLimit, returnType);
		// Forces keyboard visibility each time the field gains focus.
		txt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Show the keyboard only when we get focus
				if (hasFocus) {
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});
		txt.requestFocus();
		// Hidden mode asks for the keyboard at once, since the field is not inside the dialog
		// window.
		if (mIsInputFieldHidden) {
			showKeyboard(txt);
		}
	}
	
	/**
	 * Returns the white RelativeLayout with 16-pixel padding used as the dialog content. In hidden
	 * mode that layout stays empty, and the real field is added to the activity as a side effect.
	 */
	public View createSoftInputView() {
		RelativeLayout child = new RelativeLayout(mContext);
		child.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		int backgroundColor = 0xFFFFFFFF;
		child.setBackgroundColor(backgroundColor);
		
		if (!mIsInputFieldHidden) {
			EditText txt = new EditText(mContext) {
				@Override
				public boolean onKeyPreIme(int keyCode, KeyEvent event) {
					// Back is caught before the IME handles it and reported once, on key down;
					// dismiss type 1 marks the report as a cancel.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							String strVal = getSoftInputStr();
							reportStrAndHide(strVal, (mPlayer.getInputDismissType() == 1));
						}
						return true;
					}
					else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						// The search key is consumed before the IME sees it.
						return true;
					}
					
					return super.onKeyPreIme(keyCode, event);
				}
				
				@Override
				public void onSelectionChanged(int selStart, int selEnd) {
					super.onSelectionChanged(selStart, selEnd);
					// Reports the start and the length, so a selection from 2 to 5 is sent as (2,
					// 3).
					mPlayer.reportSoftInputSelection(selStart, selEnd - selStart);
				}
				
				@Override
				public void onWindowFocusChanged(boolean hasWindowFocus){
					super.onWindowFocusChanged(hasWindowFocus);
					if(hasWindowFocus){
						// Asks the keyboard to show whenever the field's window gains focus.
						InputMethodManager inputMgr = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				        inputMgr.showSoftInput(this, 0);
					}
				}
			};
			RelativeLayout.LayoutParams txtParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			txtParams.addRule(RelativeLayout.CENTER_VERTICAL);
			// The field fills the width to the left of the OK button, which is pinned to the right
			// edge.
			txtParams.addRule(RelativeLayout.LEFT_OF, id.okButton);
			txt.setLayoutParams(txtParams);
			txt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
	
					// Done, or the action that setupTextInput gave the field (search, go, send).
					if (actionId == EditorInfo.IME_ACTION_DONE
							|| actionId == (v.getImeOptions() & EditorInfo.IME_MASK_ACTION)) {
	
						// get the entered string
						String strVal = getSoftInputStr();
	
						// return the entered string
						reportStrAndHide(strVal, false);
	
					}
					// Returning false lets the editor's default action handling run as well.
					return false;
				}
			});
			txt.setId(id.txtInput);
			child.addView(txt);
			
			Button btn = new Button(mContext);
			btn.setText(android.R.string.ok);
			RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			btnParams.addRule(RelativeLayout.CENTER_VERTICAL);
			btnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			btn.setLayoutParams(btnParams);
			btn.setId(id.okButton);
			btn.setBackgroundColor(0x00000000);
			child.addView(btn);
		}
		
		int pad = 16;
		child.setPadding(pad, pad, pad, pad);
		
		if (mIsInputFieldHidden) {
			// Same key, selection and focus handling as the visible field, except that Back is
			// reported without checking the key action.
			EditText txt = new EditText(mContext) {
				@Override
				public boolean onKeyPreIme(int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						String strVal = getSoftInputStr();
						reportStrAndHide(strVal, (mPlayer.getInputDismissType() == 1));
						return true;
					}
					else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					}
					return super.onKeyPreIme(keyCode, event);
				}
				
				@Override
				public void onSelectionChanged(int selStart, int selEnd) {
					super.onSelectionChanged(selStart, selEnd);
					mPlayer.reportSoftInputSelection(selStart, selEnd - selStart);
				}
				
				@Override
				public void onWindowFocusChanged(boolean hasWindowFocus){
					super.onWindowFocusChanged(hasWindowFocus);
					if(hasWindowFocus){
						InputMethodManager inputMgr = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				        inputMgr.showSoftInput(this, 0);
					}
				}
			};
			txt.setId(id.inputView);
			txt.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			txt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
	
					// In hidden mode any editor action finishes single-line input, while multiline
					// fields keep editing.
					if (!mMultiline) {					
	
						// get the entered string
						String strVal = getSoftInputStr();
	
						// return the entered string
						reportStrAndHide(strVal, false);
	
					}
					return false;
				}
			});
			// With no background and no fullscreen IME, the field is drawn over the activity
			// content at the place SetInputView gives it.
			txt.setBackground(null);
			txt.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
			ViewGroup content = (ViewGroup)((Activity)mContext).findViewById(android.R.id.content);
			content.addView(txt);
			txt.requestFocus();
		}
		return child;
	}
	
	
	@Override
	public void onClick(View v) {
		// The OK button finishes input without marking it as a cancel.
		String strVal = getSoftInputStr();
		reportStrAndHide(strVal, false);
	}
	
	@Override
	public void onBackPressed() {
		// Not calling super keeps Dialog from cancelling here, so Back only reports the text.
		String strVal = getSoftInputStr();
		reportStrAndHide(strVal, false);
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		String strVal = s.toString();
		// Each edit reports the whole current text with 0, unlike the 1 sent by reportStrAndHide.
		mPlayer.reportSoftInputStr(strVal, 0, false);
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	/**
	 * Returns null when the field is not found, for example after removeInputView has taken the
	 * hidden field out.
	 */
	private String getSoftInputStr() {
		EditText txt = null;
		if (mIsInputFieldHidden) {
			Activity activity = (Activity)mContext;
			txt = (EditText)activity.findViewById(id.inputView);
		}
		else {
			txt = (EditText) findViewById(id.txtInput);
		}
		if (txt == null) {
			return null;
		}
		return txt.getText().toString();
	}
	
	private void reportStrAndHide(String strVal, boolean isCancel) {
		// Callers read the text first because removeInputView takes the hidden field out of the
		// activity. The dialog itself is not dismissed here.
		if (mIsInputFieldHidden) {
			removeInputView();
		}
		else {
			EditText txt = (EditText) findViewById(id.txtInput);
			// Collapses the selection to the start, which also fires onSelectionChanged and
			// reports (0, 0).
			txt.setSelection(0, 0);
		}
		
		// report the entered string
		mPlayer.reportSoftInputStr(strVal, 1, isCancel);
	}
	
	private void hideKeyboard() {
		String strVal = getSoftInputStr();
		reportStrAndHide(strVal, false);
		
		View v = getCurrentFocus();
	    if (v == null) {
	        return;
	    }
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
			      Activity.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
	private void showKeyboard(EditText view){
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE); 
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}
	
	/**
	 * Maps the player's type index, 0 to 10, onto Android input types. Index 7 with no
	 * auto-correction, single line and not secret gives TYPE_CLASS_TEXT with the email variation
	 * and TYPE_TEXT_FLAG_NO_SUGGESTIONS. Out-of-range indexes get only the flags, with no class
	 * bits.
	 */
	private int convertInputType(int inputType, boolean autoCorrection,
			boolean multiline, boolean secret) {
		final int unicodeTextInputTypes[] = new int[] {
				InputType.TYPE_CLASS_TEXT,
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES,
				InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL,
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI,
				InputType.TYPE_CLASS_NUMBER,
				InputType.TYPE_CLASS_PHONE,
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_PERSON_NAME,
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
				InputType.TYPE_CLASS_TEXT,
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI
		};
		int final_inputtype = 0;
		
		// These flags are applied only to text classes.
		final_inputtype = autoCorrection ? InputType.TYPE_TEXT_FLAG_AUTO_CORRECT : InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		final_inputtype |= multiline ? InputType.TYPE_TEXT_FLAG_MULTI_LINE : 0;
		final_inputtype |= secret ? InputType.TYPE_TEXT_VARIATION_PASSWORD: 0;
		
		if (inputType >= 0 && inputType <= 10) {
			int android_type = unicodeTextInputTypes[inputType];
			// numeric and phone types take no text flags
			if ((android_type & InputType.TYPE_CLASS_NUMBER) != 0) {
				// TYPE_CLASS_PHONE shares a bit with TYPE_CLASS_NUMBER, so the phone type at index
				// 5 also returns here.
				return android_type;
			}
			return android_type | final_inputtype;
		}
		return final_inputtype;
	}
	
	/**
	 * Replaces the whole filter array set by setupTextInput, and a limit of 0 or less drops the
	 * length filter. The Chinese setting comes from the constructor's input type, not from a
	 * parameter.
	 */
	public void setCharacterLimit(int charLimit) {
		EditText txt = null;
		if (mIsInputFieldHidden) {
			Activity activity = (Activity)mContext;
			txt = (EditText)activity.findViewById(id.inputView);
		}
		else {
			txt = (EditText) findViewById(id.txtInput);
		}
		if (txt == null) {
			return;
		}
		
		InputFilter filters = new EmojiAndChineseFilter(mContext);
		if (mInputType == 1) {/*chinese*/
			((EmojiAndChineseFilter)filters).setChinese(true);
		}
		InputFilter fArray[] = null;
		if (charLimit > 0) {
			fArray = new InputFilter[2];
			fArray[0] = new InputFilter.LengthFilter(charLimit);
			fArray[1] = filters;
		}
		else {
			fArray = new InputFilter[1];
			fArray[0] = filters;
		}
		txt.setFilters(fArray);
		return;
	}
	
	/**
	 * Only positions the window and stores the flag; a call after the content view exists does not
	 * rebuild or move the field.
	 */
	public void setHideInputField(boolean hideInputField) {
		Window window = getWindow();
	    WindowManager.LayoutParams wlp = window.getAttributes();
	    mIsInputFieldHidden = hideInputField;
	    if (hideInputField) {
    	    wlp.gravity = 8;
    	    wlp.x = 20000;
    	    wlp.y = 20000;
	    }
	    else {
    	    wlp.gravity = Gravity.BOTTOM;
    	    wlp.x = 0;
    	    wlp.y = 0;
	    }
	    window.setAttributes(wlp);
	}
	
	/**
	 * The keyboard is hidden before removal because a detached view has no window token. When the
	 * field is absent this returns early, so a second call does nothing.
	 */
	public void removeInputView() {
		Activity activity = (Activity)mContext;
		EditText txt = (EditText)activity.findViewById(id.inputView);
		if (txt == null) {
			return;
		}
		txt.setSelection(0, 0);
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
			      Activity.INPUT_METHOD_SERVICE);
		if (null != imm) {
			imm.hideSoftInputFromWindow(txt.getWindowToken(), 0);
		}
		ViewGroup content = (ViewGroup)activity.findViewById(android.R.id.content);
		content.removeView(txt);
	}
	
	/**
	 * Places and styles the hidden field in the activity's content FrameLayout; in visible mode
	 * only the root listeners are set. The font size is lowered by 10, so 30 becomes 20 sp.
	 */
	public void SetInputView(int r, int g, int b, int suggestedFontSize, int suggestedXPos, int suggestedYPos, int width, int height) {
		ViewGroup root = (ViewGroup)((Activity)mContext).findViewById(android.R.id.content);
		// The root's listeners hold this dialog, so they are taken off when it is dismissed.
		setOnDismissListener(dialog -> {
			root.setOnClickListener(null);
			root.setOnTouchListener(null);
		});
		root.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View view ) {
			    Log.d( "EditText ClickEvent", "Root view clicked" );
			}
		});
		root.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					Log.d("EditText ClickEvent","Root view touched");
				}
				// Returning false lets the touch go on to the root's other handling.
				return false;
			}
		});
		
		EditText txt = null;
		if (mIsInputFieldHidden) {
			Activity activity = (Activity)mContext;
			txt = (EditText)activity.findViewById(id.inputView);
		}
		
		if (txt != null) {
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
			layoutParams.leftMargin = suggestedXPos;
			layoutParams.topMargin = suggestedYPos;
			txt.setLayoutParams(layoutParams);
			txt.setTextSize(suggestedFontSize - 10);
			if (mMultiline) {
				txt.setGravity(Gravity.TOP | Gravity.LEFT);
			}
			else {
				txt.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			}
			txt.setPadding(0, 0, 0, 0);
			int color = Color.rgb(r, g, b);
			txt.setTextColor(color);
		}
	}
	
	/**
	 * Treats a drop from a positive height to 0 as the keyboard closing. In hidden mode 800
	 * followed by 0 reports the text, while 0 followed by 0 does not.
	 */
	public void softKeyboardChanged(int screenHeight, int keyboardHeight) {
		if (keyboardHeight == 0 && mSoftKeyboardHeight > 0) {
			if (mIsInputFieldHidden) {
				String strVal = getSoftInputStr();
				if (mIsInputFieldHidden) {
					reportStrAndHide(strVal, false);
				}
			}
		}
		// Stored after the check so the next call compares against this height.
		mSoftKeyboardHeight = keyboardHeight;
	}
	
	public void setSelection(int selectionStart, int selectionLength) {
		EditText txt = null;
		if (mIsInputFieldHidden) {
			Activity activity = (Activity)mContext;
			txt = (EditText)activity.findViewById(id.inputView);
		}
		else {
			txt = (EditText) findViewById(id.txtInput);
		}
		if (txt == null) {
			return;
		}
		int textLength = txt.getText().length();
		// Applies only when the range fits: with the text "hello", start 2 and length 3 select 2
		// to 5, while length 4 is ignored.
		if (textLength >= selectionStart + selectionLength) {
			txt.setSelection(selectionStart, selectionStart + selectionLength);
		}
	}
	
	public void setSoftInputStr(String strVal) {
		EditText txt = null;
		if (mIsInputFieldHidden) {
			Activity activity = (Activity)mContext;
			txt = (EditText)activity.findViewById(id.inputView);
		}
		else {
			txt = (EditText) findViewById(id.txtInput);
		}
		if (txt == null) {
			return;
		}
		// setText fires afterTextChanged, so the new text is also reported with 0; the caret then
		// moves to the end.
		txt.setText(strVal);
		txt.setSelection(strVal.length());
	}

	/**
	 * Sets the text, hint, input type, IME action and filters on the field. The text watcher is
	 * added after setText, so the initial value is not reported as an edit.
	 */
	private void setupTextInput(EditText txt, 
            String strval, int inputType, boolean autoCorrection,
            boolean multiline, boolean secret, boolean blind, String hint,
            int charLimit, int returnType) {
	    txt.setText(strval);
	    txt.setHint(hint);

	    int hintColor = 0x61000000;
	    txt.setHintTextColor(hintColor);

	    int android_type = convertInputType(inputType, autoCorrection, multiline, secret);
	    txt.setInputType(android_type);

	    final int kActionTypes[] = {
				EditorInfo.IME_ACTION_DONE,
				EditorInfo.IME_ACTION_SEARCH,
				EditorInfo.IME_ACTION_GO,
				EditorInfo.IME_ACTION_SEND,
	            EditorInfo.IME_ACTION_DONE,
	    };

	    // Out-of-range return types fall back to index 0, which is Done: 1 gives Search and 7
	    // gives Done.
	    returnType = (returnType < 0 || returnType >= kActionTypes.length) ? 0 : returnType;

	    // special case for multi-line return type
	    if (multiline) {
	       // Index 4 also maps to Done, so multiline fields always get the Done action.
	       returnType = 0x04; 
	    }
	    
	    returnType = EditorInfo.IME_FLAG_NO_FULLSCREEN /*avoid full-screen input box*/| kActionTypes[returnType];

	    txt.setImeOptions(returnType);
	    
	    // Filters run in order, the length cap first and then the EmojiAndChineseFilter; a limit
	    // of 0 or less leaves only the latter.
	    InputFilter filters = new EmojiAndChineseFilter(mContext);
		if (inputType == 1) {/*chinese*/
			((EmojiAndChineseFilter)filters).setChinese(true);
		}
		InputFilter fArray[] = null;
	    if (charLimit > 0) {
	       fArray = new InputFilter[2];
	       fArray[0] = new InputFilter.LengthFilter(charLimit);
	       fArray[1] = filters;
	    }
	    else {
	    	fArray = new InputFilter[1];
	    	fArray[0] = filters;
	    }
    	txt.setFilters(fArray);
	    
	    txt.addTextChangedListener(this);

	    // make sure cursor is placed at the end
	    txt.setSelection(txt.getText().length());
	    txt.setClickable(true);

	}

	/**
	 * Host context, cast to Activity wherever the hidden field or the content view is looked up.
	 */
	private Context mContext;
	/**
	 * Receives every report; it must be non-null, because only the cancel listener checks it.
	 */
	private AppPlayer mPlayer;
	private boolean mMultiline;
	private int mInputType;
	/**
	 * Last keyboard height passed to softKeyboardChanged. Because it starts at 0, the first call
	 * cannot count as a close.
	 */
	private int mSoftKeyboardHeight = 0;
}
