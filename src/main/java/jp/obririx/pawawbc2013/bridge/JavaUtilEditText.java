/*
 * Places a fixed set of text fields, described in a 320x480 virtual coordinate space, on top of a
 * content layout, and runs text entry for them through one AlertDialog at a time. The class is a
 * singleton. init resets the key-to-field map and computes a first scale from the display metrics.
 * createFields then recomputes the scale from the layout's size and builds the fields once.
 * showIME2 opens a dialog seeded from a field and tells native code editing began, and hideIME2
 * tells native code editing ended and closes the dialog. A non-null dialog marks an edit in
 * progress, and getFrame/setFrame convert field rectangles between virtual units and pixels with
 * the same scale and offsets.
 */
package jp.obririx.pawawbc2013.bridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.SingleLineTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jp.obririx.pawawbc2013.w.util.Util;

public class JavaUtilEditText {
	private static final String TAG = JavaUtilEditText.class.getSimpleName();
	
	/**
	 * Eagerly created single instance; every caller shares its map, scale and dialog state.
	 */
	private static JavaUtilEditText INSTANCE = new JavaUtilEditText();
	private JavaUtilEditText() { }
	public static JavaUtilEditText getInstance() { return INSTANCE; }
	
	private Activity activity;
	/**
	 * Non-null while an input dialog is open or hidden by pause; showIME2 does nothing while it is
	 * set, and hideIME2, setHidden and release clear it after dismissing.
	 */
	AlertDialog dialog;
	
	/**
	 * Field key to holder; null before init and after clear or release, in which case every lookup
	 * yields null.
	 */
	private Map<String, EditTextHolder> textFields;
	
	/**
	 * Uniform pixels-per-virtual-unit factor and the pixel offsets that centre the 320x480 area on
	 * screen.
	 */
	private float scale;
	private int offsetX;
	private int offsetY;
	
	private boolean initialized = false;
	
	/**
	 * Picks the smaller axis ratio so the whole virtual area fits, then centres the leftover
	 * space; e.g. 720x1280 gives min(2.25, 2.667) = 2.25, offsetX = (720 - 720) / 2 = 0 and
	 * offsetY = (int)(1280 - 1080) / 2 = 100.
	 */
	private void updateScale(int screenWidth, int screenHeight) {
		scale = Math.min(screenWidth / 320.f, screenHeight / 480.f);
		offsetX = (int)(screenWidth - 320 * scale) / 2;
		offsetY = (int)(screenHeight - 480 * scale) / 2;
	}
	
	/**
	 * Maps a virtual rectangle to pixels through top/left margins in a RelativeLayout, truncating
	 * each product; with scale 2.25 and offsetY 100, (60, 232, 200, 30) becomes left 135, top 622,
	 * width 450, height 67 (67.5 truncated).
	 */
	private EditText createTextField(int x, int y, int width, int height, final String key, Context context) {
		EditText text = new EditText(context);
		
		int sx = offsetX + (int)(x * scale);
		int sy = offsetY + (int)(y * scale);
		int swidth = (int)(width * scale);
		int sheight = (int)(height * scale);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(swidth, sheight);
		params.setMargins(sx, sy, 0, 0);
		
		text.setLayoutParams(params);
		
		// With focus disabled, tapping the field cannot open the keyboard on it; text entry goes
		// through the dialog built by showIME2.
		text.setFocusable(false);
		text.setFocusableInTouchMode(false);
		
		text.setPadding(0, 0, 0, 0);
		
		attachTouchListener(key, text);
		
		return text;
	}
	
	private void attachTouchListener(String key, EditText text) {
        text.setOnTouchListener(new EditTextTouchListener(this, key));
	}
	
	/**
	 * Reads the integer tag passed to the native callbacks; a field without a tag reports 0, and a
	 * non-Integer tag would throw ClassCastException.
	 */
	private static int getTextFieldTag(EditText text) {
		Object tag = text.getTag();
		return (tag == null ? 0 : (Integer)tag);
	}
	
	/**
	 * The field's cursor: the start of its selection.
	 */
	static int getCursorPosition(EditText editText) {
		return editText.getSelectionStart();
	}
	
	private EditTextHolder findTextField(String key) {
		return (textFields != null ? textFields.get(key) : null);
	}
	
	/**
	 * Null when the map is absent or the key is unknown; the public accessors below treat that as
	 * a no-op.
	 */
	final EditText getEditText(String key) {
		EditTextHolder holder = findTextField(key);
		return (holder == null ? null : holder.editText);
	}
	
	/**
	 * Implemented in the native library; the first two are package-visible so other classes in
	 * this package can call them.
	 */
	final native boolean shouldChangeCharactersInRange(String key, int sourceOffset, int sourceLength, int inputLength, String input);
	final native boolean textFieldShouldReturn(String key, int tag);
	private native boolean textFieldShouldBeginEditing(String key, int tag);
	private native void textFieldDidEndEditing(String key, int tag);
	
    /**
     * Returns null for an unknown key or a field with no text; logs every call at error level.
     */
    public String getText2(String key) {
		Log.e(TAG, "getText(" + key + ")");
		
		String result = null;
		
		EditText editText = getEditText(key);
		if (editText != null) {
			Editable text = editText.getText();
			if (text != null) {
				result = text.toString();
			}
		}
		
		return result;
    }

    /**
     * Re-displays a dialog left hidden by pause under the given activity; does nothing when no
     * edit is in progress.
     */
    public void show(Activity _activity) {
    	activity = _activity;
    	
		if (dialog != null) {
			dialog.setOwnerActivity(activity);
			dialog.show();
		}
    }

    /**
     * Drops the dialog reference without dismissing it and clears initialized so the next
     * createFields builds a fresh set of fields into the new map.
     */
    public void init(Activity _activity, RelativeLayout contentsLayout) {
    	activity = _activity;
    	dialog = null;
    	
    	DisplayMetrics metrics = new DisplayMetrics();
    	activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	
		initialized =  false;
		textFields = new HashMap<String, EditTextHolder>();
		
        // enumerate charsets
        
        Set<String> charset = Charset.availableCharsets().keySet();
        Util.logDebug(TAG, "-------------------------------");
        for (String cs: charset) {
            Util.logDebug(TAG, cs);
        }
        Util.logDebug(TAG, "-------------------------------");
        
        // First scale from full display metrics; createFields replaces it with the layout's own
        // size.
        updateScale(metrics.widthPixels, metrics.heightPixels);
    }

    public void setText2(String key, String text) {
        Log.e(TAG, "setText(" + key + "," + text + ")");
        
        EditText editText = getEditText(key);
        if (editText != null) {
        	editText.setText(text);
        }
    }

    /**
     * INVISIBLE keeps the field's layout space, unlike the GONE state fields start in; hiding also
     * installs a fresh touch listener for the key.
     */
    public void setHidden(String key, boolean hidden) {
        Log.e(TAG, "hide(" + key + "," + hidden + ")");
        
        EditText editText = getEditText(key);
        if (editText != null) {
            if (hidden) {
            	editText.setVisibility(View.INVISIBLE);
            	
            	attachTouchListener(key, editText);
            } else {
            	editText.setVisibility(View.VISIBLE);
            	editText.requestLayout();
            }
            
			// Any open dialog is closed whichever field it belongs to, in both the hide and show
			// cases, but only when the key names a known field.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
        }
    }

    /**
     * Inverse of setFrame, rounding up to undo its truncation; with scale 2.25 and offsetX 0, a
     * width of 67 px gives ceil(29.78) = 30 and a left margin of 135 gives 60. frame needs at
     * least four slots and is left untouched for an unknown key.
     */
    public void getFrame(String key, int[] frame) {
        EditText editText = getEditText(key);
        if (editText != null) {
        	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)editText.getLayoutParams();
        	
            int sx = params.leftMargin - offsetX;
            int sy = params.topMargin - offsetY;
            int swidth = params.width;
            int sheight = params.height;
            int x = (int)Math.ceil(sx / scale);
            int y = (int)Math.ceil(sy / scale);
            int width = (int)Math.ceil(swidth / scale);
            int height = (int)Math.ceil(sheight / scale);
            
            frame[0] = x;
            frame[1] = y;
            frame[2] = width;
            frame[3] = height;
        }
    }

    /**
     * Runs once until init clears initialized. init must have created the map first, and the
     * activity field is used as the context. The layout should already be measured, because before
     * layout its width and height are 0, which makes the scale and every field size 0.
     */
    public void createFields(boolean init, Activity _activity, RelativeLayout contentsLayout) {
    	if (!initialized) {
    		updateScale(contentsLayout.getWidth(), contentsLayout.getHeight());
    		
    		{
		        EditText editText =	createTextField(60, 232, 200, 30, "_textField", activity);
                                    editText.setBackgroundColor(Color.TRANSPARENT);
                                    editText.setTextColor(Color.BLACK);
                                    // The raw input type is copied into the dialog's editor by
                                    // showIME2, so it decides which keyboard the user sees.
                                    editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
                                    editText.setText("BT対戦名");
                                    editText.setTypeface(Typeface.DEFAULT);
                                    // The text size is given in pixels and multiplied by the same
                                    // scale, so the text keeps its proportion to the field.
                                    editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * scale);
                                    editText.setTransformationMethod(new SingleLineTransformationMethod());
                                    editText.setMaxLines(1);
                                    editText.setMinLines(1);
                                    // Fields stay GONE until setHidden(key, false) makes them
                                    // visible.
                                    editText.setVisibility(View.GONE);
                                    contentsLayout.addView(editText);
                                    
                                    // Registered under the same key given to the touch listener,
                                    // so touch handling and lookups agree.
                                    textFields.put("_textField", new EditTextHolder(editText));
                                }
    		{
		        EditText editText =	createTextField(126, 165, 68, 30, "_textField2", activity);
                                    editText.setBackgroundColor(Color.TRANSPARENT);
                                    editText.setTextColor(Color.BLACK);
                                    editText.setTypeface(Typeface.DEFAULT);
                                    editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16 * scale);
                                    editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
                                    editText.setTransformationMethod(new SingleLineTransformationMethod());
                                    editText.setMaxLines(1);
                                    editText.setMinLines(1);
                                    editText.setGravity(Gravity.CENTER_HORIZONTAL);
                                    editText.setVisibility(View.GONE);
                                    editText.setText("");
                                    contentsLayout.addView(editText);
                                    
                                    textFields.put("_textField2", new EditTextHolder(editText));
                                }
    		{
		        EditText editText =	createTextField(150, 163, 45, 30, "_textField3", activity);
                                    editText.setBackgroundColor(Color.TRANSPARENT);
                                    editText.setTextColor(Color.BLACK);
                                    editText.setTypeface(Typeface.DEFAULT);
                                    editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22 * scale);
                                    // The phone input class brings up a numeric keypad in the
                                    // dialog.
                                    editText.setRawInputType(InputType.TYPE_CLASS_PHONE);
                                    editText.setTransformationMethod(new SingleLineTransformationMethod());
                                    editText.setMaxLines(1);
                                    editText.setMinLines(1);
                                    editText.setGravity(Gravity.CENTER_HORIZONTAL);
                                    editText.setVisibility(View.GONE);
                                    editText.setText("");
                                    contentsLayout.addView(editText);
                                    
                                    textFields.put("_textField3", new EditTextHolder(editText));
                                }
    		{
		        EditText editText =	createTextField(60, 192, 200, 30, "_nameTextField", activity);
                                    editText.setBackgroundColor(Color.TRANSPARENT);
                                    editText.setTextColor(Color.BLACK);
                                    editText.setTypeface(Typeface.DEFAULT);
                                    editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * scale);
                                    editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
                                    editText.setTransformationMethod(new SingleLineTransformationMethod());
                                    editText.setMaxLines(1);
                                    editText.setMinLines(1);
                                    editText.setVisibility(View.GONE);
                                    editText.setGravity(Gravity.LEFT | Gravity.TOP);
                                    editText.setText("パワプロ");
                                    contentsLayout.addView(editText);
                                    
                                    textFields.put("_nameTextField", new EditTextHolder(editText));
                                }
    		{
		        EditText editText =	createTextField(87, 158, 146, 30, "_numTextField", activity);
        	                            // The only field with a tag; the native callbacks receive
        	                            // 100 for it and 0 for the others.
        	                            editText.setTag(100);
                                    editText.setBackgroundColor(Color.WHITE);
                                    editText.setTextColor(Color.BLACK);
                                    editText.setTypeface(Typeface.DEFAULT);
                                    editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22 * scale);
                                    editText.setRawInputType(InputType.TYPE_CLASS_PHONE);
                                    editText.setTransformationMethod(new SingleLineTransformationMethod());
                                    editText.setMaxLines(1);
                                    editText.setMinLines(1);
                                    editText.setGravity(Gravity.CENTER_HORIZONTAL);
                                    editText.setVisibility(View.GONE);
                                    editText.setText("");
                                    contentsLayout.addView(editText);
                                    
                                    textFields.put("_numTextField", new EditTextHolder(editText));
                                }
    		
    		initialized =  true;
    	}
    }

    public void onResume() {
    }

    /**
     * Hides rather than dismisses, so show can bring back the same dialog and its text; the field
     * map is kept as is.
     */
    public void pause(Activity _activity){
        activity = _activity;
        
		// textFieldsはcloneしない
		
		// dialogをhideだけする
		if (dialog != null) {
			dialog.hide();
		}
    }
    
    /**
     * Acts only while a dialog exists and the key is known. The key need not be the field being
     * edited. Native code is notified before the dialog is dismissed.
     */
    public void hideIME2(String key){
		if (dialog != null) {
			Log.e(TAG, "hideIME(" + key + ")");
			
			EditTextHolder textfieldHolder = findTextField(key);
			if (textfieldHolder != null) {
				EditText textfield = textfieldHolder.editText;
				textFieldDidEndEditing(key, getTextFieldTag(textfield));
				textfield.requestLayout();
				
				dialog.dismiss();
				dialog = null;
			}
		}
    }

    /**
     * Opens the editor only when no dialog exists. The dialog edit copies the field's text and
     * input type, puts the cursor at the end, filters each change through an input filter tied to
     * the key, and gets a done-button listener given both edits, the key and the tag.
     */
    public void showIME2(String key, boolean onRequest) {
		if (dialog == null) {
    		Log.e(TAG, "showIME(" + key + ")");
			
			EditTextHolder textfieldHolder = findTextField(key);
			if (textfieldHolder != null) {
				LayoutInflater layoutInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View content = layoutInflater.inflate(R.layout.text_input, null);
				
				EditText editText = textfieldHolder.editText;
				int tag = getTextFieldTag(editText);
				
				EditText edit = (EditText)content.findViewById(R.id.edit_text);
                Button done = (Button)content.findViewById(R.id.done);
                
				String text = editText.getText().toString();
                edit.setText(text);
                edit.setRawInputType(editText.getInputType());
                edit.setTransformationMethod(new SingleLineTransformationMethod());
                edit.setMaxLines(1);
                edit.setMinLines(1);
                // Places the cursor after the last character, e.g. at 4 for a 4-character text.
                edit.setSelection(text.length());
                // setFilters replaces whatever filters the inflated layout set on this edit.
                edit.setFilters(new InputFilter[]{new EditTextInputFilter(key)});

                // show dialog for soft keyboard
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setView(content);
                // Not cancelable: the back key and touches outside the dialog do not dismiss it.
                builder.setCancelable(false);
                
                AlertDialog editDialog = builder.create();
                editDialog.show();
                
                // Listeners are attached after show but within the same call.
                done.setOnClickListener(new EditTextSubmitListener(this, edit, editText, key, tag));
                editDialog.setOnDismissListener(new EditTextDismissListener(this));
                
				
				// Storing the dialog blocks a second showIME2 until it is cleared, and lets
				// hideIME2, setHidden, pause and release reach it; the native begin-editing notice
				// comes last.
				dialog = editDialog;
				
				textFieldShouldBeginEditing(key, tag);
			}
		}
    }

    /**
     * Scales first and then adds the offsets, truncating; with scale 2.25 and offsetY 100, (60,
     * 232, 200, 30) gives left 135, top 622, size 450x67. The params are changed in place, the
     * view is laid out at once, and requestLayout makes the parent apply the new margins. frame
     * needs four entries.
     */
    public void setFrame(String key, int[] frame) {
        EditText editText = getEditText(key);
        if (editText != null) {
        	
            int x = (int)(frame[0] * scale);
            int y = (int)(frame[1] * scale);
            int width = (int)(frame[2] * scale);
            int height = (int)(frame[3] * scale);

            int sx = x + offsetX;
            int sy = y + offsetY;
            
        	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)editText.getLayoutParams();
        	
        	params.leftMargin = sx;
            params.topMargin = sy;
            params.width = width;
            params.height = height;
            
            editText.layout(sx, sy, sx + width, sy + height);
            editText.requestLayout();
        }
    }

    /**
     * Forgets the fields without dismissing the dialog; the EditText views stay in the layout, and
     * every later lookup returns null until init runs again.
     */
    public void clear() {
    	if (textFields != null) {
    		textFields.clear();
    		textFields = null;
    	}
    }

    /**
     * Like clear, but it first dismisses and drops any open dialog.
     */
    public void release(Activity _activity){
    	activity = _activity;
    	
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
    	
    	if (textFields != null) {
    		textFields.clear();
    		textFields = null;
    	}
    }
}
