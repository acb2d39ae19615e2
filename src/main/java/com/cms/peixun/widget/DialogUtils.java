/*
 * Builds and shows the app's dialogs and popups: confirm and alert boxes, text-entry dialogs, date
 * pickers, a choice list, emoji pickers, short auto-closing tips, progress indicators, a bottom
 * menu, anchored drop-down menus, a QR image viewer and a slide-in panel. Most methods inflate a
 * layout, fill its title and message views, show the AlertDialog or PopupWindow at once and return
 * it so the caller can dismiss it later. User actions flow back through OnDialogListener (one
 * result), OnDialogListener2 (several string results) or BottomPopupMenuListener. Overloads that
 * take resource ids resolve them to strings and delegate to the String form. ViewBottomPopupWindow
 * is the only helper with state: it keeps its inflated view and a showing flag across createView,
 * show and dismiss.
 */
package com.cms.peixun.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cms.common.widget.fragmentdialog.adapter.DialogListItemAdapter;
import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.adapter.GridViewFaceAdapter;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.UniversalImageLoader;
import com.cms.peixun.widget.chatface.TextForTextToImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Calendar;
import java.util.List;

/**
 * Every member here is static; the only state that outlives a call lives in ViewBottomPopupWindow
 * instances and in the listeners captured by the dialogs.
 */
public class DialogUtils {
    /**
     * Icon resources meant for the iconId argument of showTips; passing 0 instead of either hides
     * the icon entirely.
     */
    public final static int ICON_ERROR = R.mipmap.abc_popupwindow_icon_error;
    public final static int ICON_SUCCESS = R.mipmap.abc_popupwindow_icon_success;


    /**
     * Auto-dismiss delay in milliseconds, used by the showTips overloads that take no duration.
     */
    private static final int DEFAULT_DURATION = 1200;

    /**
     * 判断权限管理的Dialog
     */
    public static AlertDialog showPermissionAlterDialog(final Context context, String funcName, final OnDialogListener<Void> listener) {
        // Only the confirm button reports to the listener; cancel just dismisses and never calls
        // onDialogCancel, so a caller learns of a refusal only by getting no callback. funcName
        // appears twice in the message.
        View dialogView = View.inflate(context, R.layout.view_dialog_alert2, null);
        TextView title_tv = (TextView) dialogView.findViewById(R.id.textview_alert_title);
        TextView content_tv = (TextView) dialogView.findViewById(R.id.textview_alert_text);
        final TextView cancel_tv = (TextView) dialogView.findViewById(R.id.cancelBtn);
        final TextView enter_tv = (TextView) dialogView.findViewById(R.id.okBtn);
        title_tv.setText("操作提示");
        content_tv.setText("应用程序需要使用您的" + funcName + "权限，请您在 设置-应用管理-权限中，打开" + funcName + "权限");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        // builder.show() creates and displays the dialog in one step, so the button handlers are
        // attached after it is already visible. Both handlers dismiss first, so the callback runs
        // with the dialog already closing.
        final AlertDialog dialog = builder.show();
        cancel_tv.setOnClickListener(v -> {
            dialog.dismiss();
        });
        enter_tv.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onDialogSubmit(null);
            }
        });
        return dialog;
    }

    /**
     * The shorter showTips overloads all funnel into the five-argument String version: a missing
     * duration becomes DEFAULT_DURATION (1200 ms), a missing dismiss listener becomes null, and a
     * message resource id is resolved through the anchor view's context.
     */
    public static PopupWindow showTips(View anchorView, int iconId, String msg) {
        return showTips(anchorView, iconId, msg, DEFAULT_DURATION);
    }

    public static PopupWindow showTips(View anchorView, int iconId, String msg, PopupWindow.OnDismissListener onDismissListener) {
        return showTips(anchorView, iconId, msg, DEFAULT_DURATION, onDismissListener);
    }

    public static PopupWindow showTips(View anchorView, int iconId, int msgResId) {

        return showTips(anchorView, iconId, msgResId, DEFAULT_DURATION);
    }

    public static PopupWindow showTips(View anchorView, int iconId, int msgResId, PopupWindow.OnDismissListener onDismissListener) {
        return showTips(anchorView, iconId, msgResId, DEFAULT_DURATION, onDismissListener);
    }

    public static PopupWindow showTips(View anchorView, int iconId, int msgResId, final int duration) {
        // getString throws Resources.NotFoundException if msgResId is not a string resource.
        String msg = anchorView.getContext().getString(msgResId);
        return showTips(anchorView, iconId, msg, duration);
    }

    public static PopupWindow showTips(View anchorView, int iconId, int msgResId, final int duration, PopupWindow.OnDismissListener onDismissListener) {
        String msg = anchorView.getContext().getString(msgResId);
        return showTips(anchorView, iconId, msg, duration, onDismissListener);
    }

    public static PopupWindow showTips(View anchorView, int iconId, String msg, final int duration) {

        return showTips(anchorView, iconId, msg, duration, null);
    }

    /**
     * The anchor view only supplies a context and a window to attach to; the tip is always centred
     * on screen, wherever the anchor sits.
     */
    public static PopupWindow showTips(View anchorView, int iconId, String msg, final int duration, PopupWindow.OnDismissListener onDismissListener) {
        View contentView = View.inflate(anchorView.getContext(), R.layout.view_popupwindow_tip, null);
        ImageView iconView = (ImageView) contentView.findViewById(R.id.imageview_popupwindow_icon);
        TextView textView = (TextView) contentView.findViewById(android.R.id.message);
        // iconId 0 means no icon: the ImageView is set to GONE so it takes no space, rather than
        // being left empty.
        if (iconId == 0) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setImageResource(iconId);
        }
        textView.setText(msg);
        final PopupWindow popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        // The tip takes focus and reacts to outside touches, so it can end before its timer; the
        // onDismissListener fires whichever path closes it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOnDismissListener(onDismissListener);
        popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
        // duration <= 0 leaves the tip up until something else dismisses it; with the default 1200
        // one dismiss is posted 1.2 s after showing.
        if (duration > 0) {  //自动消失
            // Posting on the content view runs the runnable on the UI thread that owns the popup.
            contentView.postDelayed(() -> {
                try {
                    // A null window token means the content view is no longer attached, for
                    // example because the popup was already dismissed; skipping then avoids a
                    // second dismiss, and any exception from a torn-down window is swallowed.
                    if (contentView.getWindowToken() != null)
                        popupWindow.dismiss();
                } catch (Exception e) {
                }
            }, duration);
        }
        return popupWindow;
    }

    /**
     * The dialog is returned already showing; the caller owns it and must dismiss it when the work
     * ends.
     */
    public static CProgressDialog showProgressDialog(Context context, String msg) {

        CProgressDialog progressDialog = new CProgressDialog(context);
        progressDialog.setMsg(msg);
        progressDialog.show();
        return progressDialog;

    }

    /**
     * Unlike the tips, this popup is neither focusable nor touchable and has no timer, so touches
     * pass through to the window beneath and only a dismiss on the returned PopupWindow removes
     * it.
     */
    public static PopupWindow showProgressDialog(View anchorView, String msg) {
        View contentView = View.inflate(anchorView.getContext(), R.layout.view_dialog_progress, null);

        TextView textView = (TextView) contentView.findViewById(R.id.textview_progress_text);
        textView.setText(msg);
        final PopupWindow popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(false);
        popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);

        return popupWindow;
    }

    /**
     * Date picker overloads: a title resource id is resolved to text, and the forms without max
     * pass null as the upper bound.
     */
    public static AlertDialog showDatePickerDialog(Context context, int titleId, Calendar current,
                                                   Calendar min, final OnDialogListener<Calendar> listener) {
        return showDatePickerDialog(context, context.getString(titleId), current, min, null, listener);
    }

    public static AlertDialog showDatePickerDialog(Context context, String title, Calendar current,
                                                   Calendar min, final OnDialogListener<Calendar> listener) {
        return showDatePickerDialog(context, title, current, min, null, listener);
    }

    public static AlertDialog showDatePickerDialog(Context context, int titleId, Calendar current,
                                                   Calendar min, Calendar max, final OnDialogListener<Calendar> listener) {
        return showDatePickerDialog(context, context.getString(titleId), current, min, max, listener);
    }


    /**
     * The picker view is built in code, seeded with current, given its bounds and reset, then
     * placed into the container of the shared date dialog layout.
     */
    public static AlertDialog showDatePickerDialog(Context context, String title, Calendar current,
                                                   Calendar min, Calendar max, final OnDialogListener<Calendar> listener) {
        final UIDatePickerView picker = new UIDatePickerView(context);
        picker.setCalendar(current);
        // Bounds are passed in the order (max, min); max is null when the caller used an overload
        // without it.
        picker.setCalendarRange(max, min);
        picker.setShowSplitLine(false);
        picker.resetCurrent();

        View dialogView = View.inflate(context, R.layout.view_dialog_date, null);
        ViewGroup container = (ViewGroup) dialogView.findViewById(R.id.dialog_date_time_container);
        container.addView(picker);

        TextView titleText = (TextView) dialogView.findViewById(R.id.textview_alert_title);
        titleText.setText(title);
        Button cancelBtn = (Button) dialogView.findViewById(R.id.cancelBtn);
        Button okBtn = (Button) dialogView.findViewById(R.id.okBtn);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        // show() is called before the buttons are wired, which is fine because clicks can only
        // arrive on a later UI event.
        final AlertDialog dialog = builder.show();

        cancelBtn.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onDialogCancel();
            }
        });

        // Cancel reports onDialogCancel and OK reports the picker's calendar, both after
        // dismissing. The picker is still referenced by this lambda, so reading it after dismiss
        // works.
        okBtn.setOnClickListener(v -> {
            dialog.dismiss();
            Calendar ca = picker.getCalendar();
            if (listener != null)
                listener.onDialogSubmit(ca);
        });
        return dialog;
    }

    /**
     * 任务申请的日期选择框
     */
    public static AlertDialog showTaskRequestDatePickerDialog(Context context, String title, Calendar current,
                                                              Calendar min, Calendar max, final OnDialogListener<Calendar> listener) {
        // Same dialog and callbacks as showDatePickerDialog, but with the array-backed picker,
        // which is given disNextIds and its own wheel layout before the calendar and range are
        // set. No split-line setting is applied here.
        int[] disNextIds = {0};
        final UIArrayDatePickerView picker = new UIArrayDatePickerView(context, disNextIds);
        picker.initDatePicker(R.layout.view_spinnerwheel_picker_date);
        picker.setCalendar(current);
        picker.setCalendarRange(max, min);
        picker.resetCurrent();

        View dialogView = View.inflate(context, R.layout.view_dialog_date, null);
        ViewGroup container = (ViewGroup) dialogView.findViewById(R.id.dialog_date_time_container);
        container.addView(picker);

        TextView titleText = (TextView) dialogView.findViewById(R.id.textview_alert_title);
        titleText.setText(title);
        Button cancelBtn = (Button) dialogView.findViewById(R.id.cancelBtn);
        Button okBtn = (Button) dialogView.findViewById(R.id.okBtn);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.show();

        cancelBtn.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onDialogCancel();
            }
        });

        okBtn.setOnClickListener(v -> {
            dialog.dismiss();
            Calendar ca = picker.getCalendar();
            if (listener != null)
                listener.onDialogSubmit(ca);
        });
        return dialog;
    }

    /**
     * Edit dialog overloads resolve the title and/or initial text from resource ids; the
     * four-argument String form turns password masking off.
     */
    public static AlertDialog showEditDialog(final Context context, int msgId, String textValue, final OnDialogListener<CharSequence> listener) {
        return showEditDialog(context, context.getString(msgId), textValue, listener);
    }

    public static AlertDialog showEditDialog(final Context context, String msg, int textValue, final OnDialogListener<CharSequence> listener) {
        return showEditDialog(context, msg, context.getString(textValue), listener);
    }

    public static AlertDialog showEditDialog(final Context context, int msgId, int textValue, final OnDialogListener<CharSequence> listener) {
        return showEditDialog(context, context.getString(msgId), context.getString(textValue), listener);
    }

    public static AlertDialog showEditDialog(final Context context, String msg, String textValue, final OnDialogListener<CharSequence> listener) {

        return showEditDialog(context, msg, textValue, listener, false);
    }

    /**
     * create() is used instead of show() so the show and dismiss listeners are attached before the
     * dialog appears; dialog.show() is the last step.
     */
    public static AlertDialog showEditDialog(final Context context, String msg, String textValue,
                                             final OnDialogListener<CharSequence> listener, boolean isPassword) {
        View dialogView = View.inflate(context, R.layout.view_dialog_edit, null);
        TextView titleText = (TextView) dialogView.findViewById(R.id.title_dl);
        final EditText textETView = (EditText) dialogView.findViewById(R.id.add_content_et);
        Button cancelBtn = (Button) dialogView.findViewById(R.id.cancelBtn);
        Button okBtn = (Button) dialogView.findViewById(R.id.okBtn);

        titleText.setText(msg);
        // A null textValue leaves the field with whatever the layout defines.
        if (textValue != null)
            textETView.setText(textValue);
        // Masking only changes how the text is drawn; getText still returns the plain characters,
        // which is what onDialogSubmit receives.
        if (isPassword)
            textETView.setTransformationMethod(PasswordTransformationMethod.getInstance());
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();

        // Both buttons follow one order: clear focus and disable the field, hide the keyboard,
        // call the listener, then dismiss. The listener therefore sees the final text with no
        // further editing possible, and the dismiss that follows fires onDialogDismiss after
        // onDialogCancel or onDialogSubmit.
        cancelBtn.setOnClickListener(v -> {
            textETView.clearFocus();
            textETView.setEnabled(false);
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(textETView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            if (listener != null) {
                listener.onDialogCancel();
            }
            dialog.dismiss();
        });

        okBtn.setOnClickListener(v -> {
            textETView.clearFocus();
            textETView.setEnabled(false);
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(textETView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            if (listener != null) {
                // The submitted value is the field's raw string, possibly empty; nothing here
                // trims or validates it.
                listener.onDialogSubmit(textETView.getText().toString());
            }
            dialog.dismiss();
        });
        // When the dialog appears, the listener gets the EditText to adjust, and the keyboard
        // request is posted 200 ms later instead of being made inside onShow, so it runs once the
        // dialog window is up.
        dialog.setOnShowListener(dialog1 -> {
            textETView.forceLayout();
            if (listener != null)
                listener.onDialogShow(textETView);
            textETView.postDelayed(() -> {
                Util.showSoftInputWindow(context, textETView);
            }, 200);

        });
        // This fires for every way the dialog closes. A back-key cancel reaches only this
        // callback, because no cancel listener is set and onDialogCancel is called only from the
        // cancel button.
        dialog.setOnDismissListener(dialog1 -> {
            if (listener != null)
                listener.onDialogDismiss(textETView);
        });
        dialog.show();
        return dialog;

    }

    /**
     * Two-field variant: the percent field gets focus and the keyboard on show, and OK submits
     * (text, percent) through OnDialogListener2's varargs in that order.
     */
    public static AlertDialog showEditDialog2(final Context context, String msg, String textValue,
                                              final OnDialogListener2<CharSequence> listener, boolean isPassword) {
        View dialogView = View.inflate(context, R.layout.view_dialog_edit_appeal, null);
        TextView titleText = (TextView) dialogView.findViewById(R.id.title_dl);
        final EditText textETView = (EditText) dialogView.findViewById(R.id.add_content_et);
        Button cancelBtn = (Button) dialogView.findViewById(R.id.cancelBtn);
        Button okBtn = (Button) dialogView.findViewById(R.id.okBtn);
        final EditText percetnET = (EditText) dialogView.findViewById(R.id.add_percents);
        titleText.setText(msg);
        if (textValue != null)
            textETView.setText(textValue);
        if (isPassword)
            textETView.setTransformationMethod(PasswordTransformationMethod.getInstance());
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();

        // Cancel disables only the text field; the percent field is cleared and disabled later by
        // the dismiss listener.
        cancelBtn.setOnClickListener(v -> {
            textETView.clearFocus();
            textETView.setEnabled(false);
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(textETView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            if (listener != null) {
                listener.onDialogCancel();
            }
            dialog.dismiss();
        });

        // OK locks both fields and hides the keyboard for each before reporting, so neither value
        // can change between reading and dismissing.
        okBtn.setOnClickListener(v -> {
            textETView.clearFocus();
            textETView.setEnabled(false);
            percetnET.clearFocus();
            percetnET.setEnabled(false);
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(textETView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            imm.hideSoftInputFromWindow(percetnET.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            if (listener != null) {
                // results[0] is the main text and results[1] the percent text, both raw strings;
                // no numeric check is made on the percent.
                listener.onDialogSubmit(textETView.getText().toString(), percetnET.getText().toString());
            }
            dialog.dismiss();

        });
        // Here the percent field, not the text field, is the one passed to onDialogShow and given
        // the keyboard.
        dialog.setOnShowListener(dialog1 -> {

            percetnET.forceLayout();
            if (listener != null)
                listener.onDialogShow(percetnET);
            percetnET.postDelayed(() -> {
                Util.showSoftInputWindow(context, percetnET);
            }, 200);

        });
        // onDialogDismiss receives the text field, not the percent field that got onDialogShow.
        // Hiding the keyboard for both fields here also covers back-key closes, which skip the
        // button handlers.
        dialog.setOnDismissListener(dialog1 -> {
            if (listener != null)
                listener.onDialogDismiss(textETView);
            Util.hideSoftInputWindow(context, textETView);
            percetnET.clearFocus();
            percetnET.setEnabled(false);
            Util.hideSoftInputWindow(context, percetnET);
        });

        dialog.show();
        return dialog;
    }

    /**
     * Same as showEditDialog2, except the percent field is pre-filled from percentValue (null
     * leaves it as laid out) and the text field, not the percent field, starts with focus and the
     * keyboard.
     */
    public static AlertDialog showEditDialog3(final Context context, String msg, String textValue, String percentValue,
                                              final OnDialogListener2<CharSequence> listener, boolean isPassword) {
        View dialogView = View.inflate(context, R.layout.view_dialog_edit_appeal, null);
        TextView titleText = (TextView) dialogView.findViewById(R.id.title_dl);
        final EditText textETView = (EditText) dialogView.findViewById(R.id.add_content_et);
        Button cancelBtn = (Button) dialogView.findViewById(R.id.cancelBtn);
        Button okBtn = (Button) dialogView.findViewById(R.id.okBtn);
        final EditText percetnET = (EditText) dialogView.findViewById(R.id.add_percents);
        // The percent value is set before the dialog is created, so it is already in place when
        // the listener gets onDialogShow.
        if (percentValue != null) {
            percetnET.setText(percentValue);
        }
        titleText.setText(msg);
        if (textValue != null)
            textETView.setText(textValue);
        if (isPassword)
            textETView.setTransformationMethod(PasswordTransformationMethod.getInstance());
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();

        cancelBtn.setOnClickListener(v -> {
            textETView.clearFocus();
            textETView.setEnabled(false);
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(textETView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            if (listener != null) {
                listener.onDialogCancel();
            }
            dialog.dismiss();
        });

        okBtn.setOnClickListener(v -> {
            textETView.clearFocus();
            textETView.setEnabled(false);
            percetnET.clearFocus();
            percetnET.setEnabled(false);
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(textETView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            imm.hideSoftInputFromWindow(percetnET.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            if (listener != null) {
                listener.onDialogSubmit(textETView.getText().toString(), percetnET.getText().toString());
            }
            dialog.dismiss();
        });
        dialog.setOnShowListener(dialog1 -> {

            textETView.forceLayout();
            if (listener != null)
                listener.onDialogShow(textETView);
            textETView.postDelayed(() -> {
                Util.showSoftInputWindow(context, textETView);
            }, 200);

        });
        // As in showEditDialog2, this runs on every close, including back-key cancels, so keyboard
        // cleanup for both fields does not depend on which button was pressed.
        dialog.setOnDismissListener(dialog1 -> {
            if (listener != null)
                listener.onDialogDismiss(textETView);
            Util.hideSoftInputWindow(context, textETView);
            percetnET.clearFocus();
            percetnET.setEnabled(false);
            Util.hideSoftInputWindow(context, percetnET);
        });

        dialog.show();
        return dialog;
    }


    /**
     * showAlterDialog overloads resolve the title and/or message from resource ids before
     * delegating.
     */
    public static AlertDialog showAlterDialog(final Context context, int tagId, String msg, final OnDialogListener<Void> listener) {
        return showAlterDialog(context, context.getString(tagId), msg, listener);
    }

    public static AlertDialog showAlterDialog(final Context context, String tag, int msg, final OnDialogListener<Void> listener) {
        return showAlterDialog(context, tag, context.getString(msg), listener);
    }

    public static AlertDialog showAlterDialog(Context context, int tag, int msg, final OnDialogListener<Void> listener) {
        return showAlterDialog(context, context.getString(tag), context.getString(msg), listener);
    }

    /**
     * Two-button confirm: cancel leads to onDialogCancel and OK to onDialogSubmit(null), each
     * after dismissing. A back-key cancel calls neither, since no cancel listener is attached.
     */
    public static AlertDialog showAlterDialog(Context context, String tag, String msg, final OnDialogListener<Void> listener) {
        View dialogView = View.inflate(context, R.layout.view_dialog_alert, null);
        TextView titleText = (TextView) dialogView.findViewById(R.id.textview_alert_title);
        TextView contextText = (TextView) dialogView.findViewById(R.id.textview_alert_text);
        Button cancelBtn = (Button) dialogView.findViewById(R.id.cancelBtn);
        Button okBtn = (Button) dialogView.findViewById(R.id.okBtn);
        titleText.setText(tag);
        contextText.setText(msg);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.show();
        cancelBtn.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onDialogCancel();
            }
        });
        okBtn.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onDialogSubmit(null);
            }
        });

        return dialog;
    }

    /**
     * Same flow as showAlterDialog on the same layout, except the OK button's label is replaced by
     * the button text.
     */
    public static AlertDialog showCustomButtonDialog(Context context, String tag, String msg, String button, final OnDialogListener<Void> listener) {
        View dialogView = View.inflate(context, R.layout.view_dialog_alert, null);
        TextView titleText = (TextView) dialogView.findViewById(R.id.textview_alert_title);
        TextView contextText = (TextView) dialogView.findViewById(R.id.textview_alert_text);
        Button cancelBtn = (Button) dialogView.findViewById(R.id.cancelBtn);
        Button okBtn = (Button) dialogView.findViewById(R.id.okBtn);

        titleText.setText(tag);
        contextText.setText(msg);
        okBtn.setText(button);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.show();
        cancelBtn.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onDialogCancel();
            }
        });
        okBtn.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onDialogSubmit(null);
            }
        });

        return dialog;
    }

    public static AlertDialog showSingleButtonAlterDialog(Context context, String tag, String msg, final OnDialogListener<Void> listener) {
        View dialogView = View.inflate(context, R.layout.view_dialog_alert, null);
        TextView titleText = (TextView) dialogView.findViewById(R.id.textview_alert_title);
        TextView contextText = (TextView) dialogView.findViewById(R.id.textview_alert_text);
        Button cancelBtn = (Button) dialogView.findViewById(R.id.cancelBtn);
        Button okBtn = (Button) dialogView.findViewById(R.id.okBtn);
        // With the cancel button GONE, OK is the only button, and it is the only action that
        // reaches the listener, always with null.
        cancelBtn.setVisibility(View.GONE);
        titleText.setText(tag);
        contextText.setText(msg);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.show();

        okBtn.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onDialogSubmit(null);
            }
        });


        return dialog;
    }

    /**
     * The same single-button flow on the alert4 layout; the third argument is shown as the message
     * body.
     */
    public static AlertDialog showSingleButtonAlterDialog4(Context context, String tag, String formattedCancle, final OnDialogListener<Void> listener) {
        View dialogView = View.inflate(context, R.layout.view_dialog_alert4, null);
        TextView titleText = (TextView) dialogView.findViewById(R.id.textview_alert_title);
        TextView contextText = (TextView) dialogView.findViewById(R.id.textview_alert_text);
        Button cancelBtn = (Button) dialogView.findViewById(R.id.cancelBtn);
        Button okBtn = (Button) dialogView.findViewById(R.id.okBtn);
        cancelBtn.setVisibility(View.GONE);
        titleText.setText(tag);
        contextText.setText(formattedCancle);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.show();

        okBtn.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onDialogSubmit(null);
            }
        });


        return dialog;
    }

    /**
     * The auth layout uses TextViews as buttons, hence the TextView casts; both paths dismiss
     * before reporting, as in the other confirms.
     */
    public static AlertDialog showAuthAlterDialog(Context context, String tag, String msg, final OnDialogListener<Void> listener) {
        View dialogView = View.inflate(context, R.layout.view_dialog_auth, null);
        TextView titleText = (TextView) dialogView.findViewById(R.id.textview_alert_title);
        TextView contextText = (TextView) dialogView.findViewById(R.id.textview_alert_text);
        TextView cancelBtn = (TextView) dialogView.findViewById(R.id.cancelBtn);
        TextView okBtn = (TextView) dialogView.findViewById(R.id.okBtn);
        titleText.setText(tag);
        contextText.setText(msg);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.show();

        okBtn.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null)
                listener.onDialogSubmit(null);
        });
        cancelBtn.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null)
                listener.onDialogCancel();
        });

        return dialog;
    }

    /**
     * 选择提示框
     */
    public static AlertDialog showSingleChoiceDialog(Context context, String tag, List<Menu> menuList,
                                                     final OnDialogListener<Menu> listener) {
        // Every way of closing without a choice ends in onDialogCancel: tapping outside, back, or
        // the close button all cancel the dialog, and the cancel listener reports it. Picking a
        // row calls dismiss, which does not fire the cancel listener, and then submits that Menu.
        View view = View.inflate(context, R.layout.view_dialog_list, null);

        TextView titleText = (TextView) view.findViewById(R.id.textview_alert_title);
        TextView emptyText = (TextView) view.findViewById(R.id.textview_alert_empty);
        ListView menuListView = (ListView) view.findViewById(R.id.textview_alert_text);
        ImageButton closeButton = (ImageButton) view.findViewById(R.id.btn_alert_close);

        closeButton.setVisibility(View.VISIBLE);

        // With an empty menu list the ListView hides itself and emptyText is shown in its place.
        menuListView.setEmptyView(emptyText);
        titleText.setText(tag);
        final DialogListItemAdapter listItemAdapter = new DialogListItemAdapter(context);
        // Checkboxes are hidden because a single tap both selects and closes.
        listItemAdapter.setShowCheckBox(false);
        listItemAdapter.setList(menuList);
        menuListView.setAdapter(listItemAdapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Cancelable plus canceled-on-touch-outside makes back and outside taps count as cancels,
        // which the cancel listener turns into onDialogCancel.
        builder.setCancelable(true);
        builder.setView(view);
        final AlertDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(dialogInterface -> {
            dialog.dismiss();
            if (listener != null)
                listener.onDialogCancel();
        });

        menuListView.setOnItemClickListener((adapterView, view1, index, l) -> {
            dialog.dismiss();
            if (listener != null)
                listener.onDialogSubmit(listItemAdapter.getItem(index));
        });

        closeButton.setOnClickListener(view12 -> {

            // cancel() rather than dismiss() routes the close button through the cancel listener,
            // so it reports onDialogCancel like back and outside taps do.
            dialog.cancel();
        });
        return dialog;
    }

    /**
     * 表情显示提示框
     */
    public static AlertDialog showFaceChoiceDialog(final Context context, String tag, final EditText editTextView) {
        // The tapped grid position indexes straight into default_smiley_texts, so the adapter's
        // order must match that array. The chosen code is converted by TextForTextToImage.replace
        // and inserted into editTextView at the cursor.
        View view = View.inflate(context, R.layout.dialog_show_face, null);

        TextView titleText = (TextView) view.findViewById(R.id.textview_alert_title);
        GridView facesGv = (GridView) view.findViewById(R.id.faces_gv);
        Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);

        titleText.setText(tag);
        GridViewFaceAdapter adapter = new GridViewFaceAdapter(context);
        facesGv.setAdapter(adapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        final AlertDialog dialog = builder.show();

        final TextForTextToImage textToImage = new TextForTextToImage(context);
        String[] faceStringArray = context.getResources().getStringArray(R.array.default_smiley_texts);
        dialog.setCanceledOnTouchOutside(true);

        facesGv.setOnItemClickListener((adapterView, view1, index, l) -> {
            String txt = faceStringArray[index];
            // The value goes in at the selection start, not the end: with the cursor after "hi" in
            // "hi there", curr is 2 and the face lands between the two words.
            int curr = editTextView.getSelectionStart();
            CharSequence value = textToImage.replace(txt);
            editTextView.getText().insert(curr, value);
            dialog.dismiss();
        });

        cancelBtn.setOnClickListener(view13 -> {
            dialog.dismiss();
        });
        return dialog;
    }

    /**
     * This variant passes the raw face text to the listener instead of inserting converted text,
     * and calls the listener without a null check, so a non-null listener is required. Unlike the
     * EditText variant, it does not set canceled-on-touch-outside.
     */
    public static AlertDialog showFaceChoiceDialog(final Context context, String tag, final OnDialogListener<String> listener) {
        View view = View.inflate(context, R.layout.dialog_show_face, null);
        TextView titleText = (TextView) view.findViewById(R.id.textview_alert_title);
        GridView facesGv = (GridView) view.findViewById(R.id.faces_gv);
        Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        titleText.setText(tag);
        GridViewFaceAdapter adapter = new GridViewFaceAdapter(context);
        facesGv.setAdapter(adapter);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        final AlertDialog dialog = builder.show();
        final TextForTextToImage textToImage = new TextForTextToImage(context);
        String[] faceStringArray = context.getResources().getStringArray(R.array.default_smiley_texts);
        facesGv.setOnItemClickListener((adapterView, view1, index, l) -> {
            String content = faceStringArray[index];
            listener.onDialogSubmit(content);
            dialog.dismiss();
        });
        cancelBtn.setOnClickListener(view12 -> {
            dialog.dismiss();
        });
        return dialog;
    }

    /**
     * The divider is looked up by its framework id name at runtime, because it has no public R.id
     * constant. color is a color value, not a resource id.
     */
    public static void setDialogTitleDividerColor(Dialog dialog, int color) {
        Context context = dialog.getContext();
        View titleDivider = dialog.findViewById(context.getResources().getIdentifier("android:id/titleDivider", null, null));
        titleDivider.setBackgroundColor(color);
    }

    /**
     * 获取自定义标题View
     */
    public static View getDialogCustomTitle(Context context, String tag, int msgResId) {
        // A non-null tag always wins; msgResId is used only when tag is null.
        View view = View.inflate(context, R.layout.view_dialog_title, null);
        TextView textView = (TextView) view.findViewById(R.id.textview_alert_title);
        if (tag != null) {
            textView.setText(tag);
        } else {
            textView.setText(msgResId);
        }
        return view;
    }

    /**
     * The popup fills the whole window and is anchored to the bottom of the decor view. The
     * adapter is handed the popup so each row can dismiss it before calling popupMenuEvent.
     */
    public static PopupWindow showPopupMenuFromBottom(Activity activity, List<Menu> menus, BottomPopupMenuListener popupMenuEvent) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.widget_bottom_popup_menu, null);
        PopupWindow mPopView = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ListView listView = (ListView) view.findViewById(R.id.bottom_popup_menu_lv);
        BottomMenuAdapter adapter = new BottomMenuAdapter(activity, mPopView, R.layout.widget_popup_common_menu_list_item);
        adapter.setList(menus);
        adapter.setPopupMenuEvent(popupMenuEvent);
        listView.setAdapter(adapter);
        mPopView.setFocusable(true);
        mPopView.setAnimationStyle(R.style.AnimationsPopMenuFromBottom);
        // 点击菜单列表上方区域时关闭
        view.setOnTouchListener((v, event) -> {
            // listView.getTop() is the menu's top edge in the root view's coordinates, so a finger
            // lifted above it counts as a tap on the empty area: with the list top at 900 px,
            // lifting at y 400 dismisses. Returning true consumes every touch that reaches the
            // root, so nothing behind it reacts; touches on the rows are handled by the list
            // first.
            int height = listView.getTop();
            int y = (int) event.getY();
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (y < height) {
                    mPopView.dismiss();
                }
            }
            return true;
        });

        mPopView.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        return mPopView;
    }

    /**
     * Window alpha ranges from 0 (fully transparent) to 1 (opaque); the new value stays until set
     * again.
     */
    public static void setWindowBgAlpha(float alpha, Activity activity) {
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.alpha = alpha;
        activity.getWindow().setAttributes(layoutParams);
    }

    /**
     * Shows two actions as a drop-down under the anchor, shifted left by dp2px(50) + dp2px(5) and
     * down by dp2px(5). The item listeners come from the caller, and this popup does not close
     * itself when an item is tapped.
     */
    public static PopupWindow showChatDialog(Context context, View anchorView, View.OnClickListener groupChatListener, View.OnClickListener qrcodeListener) {
        View contentView = View.inflate(context, R.layout.view_dialog_chat, null);
        TextView groupChatTextView = (TextView) contentView.findViewById(R.id.tvGroupChat);
        TextView qrcodeTextView = (TextView) contentView.findViewById(R.id.tvQrcode);
        groupChatTextView.setOnClickListener(groupChatListener);
        qrcodeTextView.setOnClickListener(qrcodeListener);
        final PopupWindow popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set because on older platform versions PopupWindow needs one
        // before outside taps or back can dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());

        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        int xoff = (Util.dp2px(context,50))  + Util.dp2px(context,5);
        int yoff = 0 + Util.dp2px(context,5);
        popupWindow.showAsDropDown(anchorView,-xoff,yoff);

        return popupWindow;
    }

    /**
     * Same placement and dismissal rules as showChatDialog, with five rows each wired to its own
     * caller listener; a caller that wants the menu closed after a choice must dismiss the
     * returned window.
     */
    public static PopupWindow showInvitePopupView(Context context, View anchorView
            , View.OnClickListener emailListener, View.OnClickListener phoneNumListener
            , View.OnClickListener phoneNum2345Listener, View.OnClickListener qqListener
            , View.OnClickListener weixinListener) {
        View contentView = View.inflate(context, R.layout.view_dialog_invite, null);
        TextView emailTextView = (TextView) contentView.findViewById(R.id.tvInviteEmail);
        TextView phoneNumTextView = (TextView) contentView.findViewById(R.id.tvInvitePhone);
        TextView phoneNum2345TextView = (TextView) contentView.findViewById(R.id.tvInvitePhone2);
        TextView qqTextview = (TextView) contentView.findViewById(R.id.tvInviteQQ);
        TextView tvInviteWeiXinTextView = (TextView) contentView.findViewById(R.id.tvInviteWeiXin);
        emailTextView.setOnClickListener(emailListener);
        phoneNumTextView.setOnClickListener(phoneNumListener);
        phoneNum2345TextView.setOnClickListener(phoneNum2345Listener);
        qqTextview.setOnClickListener(qqListener);
        tvInviteWeiXinTextView.setOnClickListener(weixinListener);
        final PopupWindow popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        int xoff = (Util.dp2px(context,50))  + Util.dp2px(context,5);
        int yoff = 0 + Util.dp2px(context,5);
        popupWindow.showAsDropDown(anchorView,-xoff,yoff);
        return popupWindow;
    }

    /**
     * Full-screen popup over a grey backdrop at alpha 200 of 255. Tapping the backdrop dismisses
     * it, while the clickable image view consumes taps on the image so they do not reach that
     * handler.
     */
    public static void showQrImage(Activity activity, String qr_image_url) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_show_qr_code, null);
        final ImageView imageView = (ImageView) view.findViewById(R.id.iv_qr_code);
        final TextView qr_code_loading_tv = (TextView) view.findViewById(R.id.tv_qr_code_loading);
        ColorDrawable cd=new ColorDrawable(activity.getColor(R.color.grey));
        cd.setAlpha(200);
        final PopupWindow mPopView = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mPopView.setAnimationStyle(R.style.PopupAnimation);
        mPopView.setFocusable(true);
        mPopView.setOutsideTouchable(true);
        mPopView.setBackgroundDrawable(cd);
        view.setClickable(true);
        view.setOnClickListener(v -> mPopView.dismiss());
        imageView.setClickable(true);
        // The QR image is cached in memory and on disk, so reopening the same URL can be served
        // without downloading it again.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(false).build();
        // The loader is set up before ImageLoader.getInstance().displayImage runs, because the
        // library refuses to display before it has a configuration.
        UniversalImageLoader.init(activity);
        Constants.getHttpBase(activity);

        ImageLoader.getInstance().displayImage(qr_image_url, imageView, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view1) {
                /**
                 * 图片开始加载的时候，imageView设置帧动画
                 */
                Drawable mDrawable = imageView.getDrawable();
                // The layout's placeholder may be a frame animation; it is started only when it
                // actually is one, and a failed load stops it and swaps the label to the error
                // text.
                if (mDrawable instanceof AnimationDrawable) {
                    AnimationDrawable frameAnim = (AnimationDrawable) mDrawable;
                    frameAnim.start();
                }
                qr_code_loading_tv.setText(R.string.loading);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                Drawable mDrawable = imageView.getDrawable();
                if (mDrawable instanceof AnimationDrawable) {
                    AnimationDrawable frameAnim = (AnimationDrawable) mDrawable;
                    frameAnim.stop();
                }
                qr_code_loading_tv.setText(R.string.loading_error);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // On success the loading label disappears and the loaded bitmap is fitted into the
                // view with FIT_CENTER.
                qr_code_loading_tv.setVisibility(View.GONE);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

        // The popup is shown after loading has started, so the listener callbacks can arrive
        // before or after it is on screen.
        mPopView.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Binds each Menu to a Button row for the bottom popup; a click dismisses the owning popup
     * first and then reports the row's position and Menu.
     */
    public static class BottomMenuAdapter extends BaseAdapter<Menu, BottomMenuAdapter.ItemHolder> {

        private final PopupWindow popupWindow;
        private BottomPopupMenuListener popupMenuEvent;
        private final int menu_list_item_layout;

        public BottomMenuAdapter(Context context, PopupWindow popupWindow, int menu_list_item_layout) {
            super(context);
            this.popupWindow = popupWindow;
            this.menu_list_item_layout = menu_list_item_layout;
        }

        public void setPopupMenuEvent(BottomPopupMenuListener popupMenuEvent) {
            this.popupMenuEvent = popupMenuEvent;
        }

        /**
         * Each call inflates a fresh row and attaches its holder as the view's tag.
         */
        protected View getView(int index) {
            ItemHolder holder = new ItemHolder();
            View view = mInflater.inflate(menu_list_item_layout, null);
            holder.name_tv = (Button) view.findViewById(R.id.tv_1);
            holder.border = view.findViewById(R.id.border);
            holder.view = view;
            view.setTag(holder);
            return view;
        }

        protected void fillView(ItemHolder holder, Menu menu, final int position) {
            holder.name_tv.setText(menu.name);
            try {
                // menu.color is first treated as a color resource id; getColor throws
                // Resources.NotFoundException when it is not one, and the value is then used as a
                // literal ARGB color. R.color.abc_text_black_color2 resolves through resources,
                // while 0xFFFF0000 falls through and is applied directly.
                holder.name_tv.setTextColor(mContext.getResources().getColor(menu.color, null));
            } catch (Exception e) {
                holder.name_tv.setTextColor(menu.color);
            }
            // bgDrawable must be a resource id; the short constructors fill in a default.
            holder.name_tv.setBackgroundResource(menu.bgDrawable);
            holder.view.setPadding(menu.left, menu.top, menu.right, menu.bottom);
            // textSize 0, the value when a constructor omits it, keeps the layout's size; positive
            // values are applied in scaled pixels.
            if (menu.textSize > 0)
                holder.name_tv.setTextSize(menu.textSize);
            // The border is hidden on the last two rows and shown on all others: with 5 menus,
            // positions 3 and 4 have no border and 0 to 2 do. With a single menu, position 0
            // equals size-1, so its border is hidden as well.
            if (position == mList.size() - 1 || position == mList.size() - 2)
                holder.border.setVisibility(View.GONE);
            else
                holder.border.setVisibility(View.VISIBLE);
            // position and menu are captured for this row when it is bound, so a click reports the
            // values from that bind.
            holder.name_tv.setOnClickListener(view -> {
                popupWindow.dismiss();
                if (popupMenuEvent != null) {
                    popupMenuEvent.onMenuClicked(position, menu);
                }
            });
        }

        static class ItemHolder {
            Button name_tv;
            View border;
            View view;
        }
    }

    /**
     * No-op listener to subclass when only some menu clicks matter.
     */
    public static class BottomPopupMenuEvent implements BottomPopupMenuListener {
        public void onMenuClicked(int index, Menu menu) {

        }
    }

    /**
     * A panel placed directly into a caller's ViewGroup rather than its own window: createView
     * inflates and attaches it, show slides it in from the top, and dismiss slides it out and then
     * removes it. T lets callers keep a typed listener.
     */
    public static class ViewBottomPopupWindow<T extends OnDialogListener<String>> {
        private View contentView;
        private ViewGroup rootView;
        private final Context context;
        private boolean isShowing;
        private T onDialogListener;
        //累计移动距离 x,y
        private float xDistance = 0, yDistance = 0;
        //移动时 当前 x,y
        private float xLast = 0, yLast = 0;

        public ViewBottomPopupWindow(Context context) {
            this.context = context;
        }

        public T getOnDialogListener() {
            return onDialogListener;
        }

        public void setOnDialogListener(T onDialogListener) {
            this.onDialogListener = onDialogListener;
        }

        /**
         * The flag is set by show and dismiss; setShowing changes it without animating or touching
         * the view.
         */
        public boolean isShowing() {
            return isShowing;
        }

        public void setShowing(boolean showing) {
            isShowing = showing;
        }

        /**
         * Must run before show, since show and dismiss do nothing while contentView is null. Each
         * call inflates and adds a new view and replaces the reference, so calling it twice
         * without dismissing leaves the earlier view attached.
         */
        public View createView(ViewGroup rootView, int layoutIdContent) {
            this.rootView = rootView;
            LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView = mLayoutInflater.inflate(layoutIdContent, null);
            //上下监听  使收起
            contentView.setOnTouchListener((v, event) -> {
                // An upward swipe closes the panel. DOWN resets the totals and records the start
                // point; each MOVE adds the absolute x and y travel. When vertical travel exceeds
                // horizontal, the latest step moved up and total vertical travel is over 120 px,
                // dismiss runs: three moves of 50 px up and 10 px sideways give y 150 against x
                // 30, so the third move dismisses.
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        xDistance = yDistance = 0f;
                        xLast = event.getX();
                        yLast = event.getY();
                        // Returning false on DOWN leaves the event to the view's own touch
                        // handling.
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        final float curX = event.getX();
                        final float curY = event.getY();
                        float deltaY = curY - yLast;
                        xDistance += Math.abs(curX - xLast);
                        yDistance += Math.abs(curY - yLast);
                        xLast = curX;
                        yLast = curY;
                        if (yDistance > xDistance) {
                            // The isShowing check makes the swipe dismiss only once; dismiss
                            // clears the flag, so later MOVEs of the same gesture do nothing.
                            if (isShowing && deltaY < 0 && yDistance > 120)
                                dismiss();
                        }
                        return true;
                }
                return false;
            });
            // Alpha 0xB0 (176 of 255) over black gives a dim backdrop about 69% opaque.
            contentView.setBackgroundColor(0xB0000000);
            rootView.addView(contentView);
            return contentView;
        }

        /**
         * The flag and the listener's onDialogShow are updated before the in_from_top animation
         * starts; nothing happens if createView has not run.
         */
        public void show() {
            if (contentView != null) {
                isShowing = true;
                if (onDialogListener != null) onDialogListener.onDialogShow(contentView);
                Animation translateAnimation = AnimationUtils.loadAnimation(context, R.anim.in_from_top);
                contentView.startAnimation(translateAnimation);
            }
        }

        /**
         * The listener hears onDialogDismiss at once, but the view leaves rootView only when the
         * out_of_top animation ends. After that the view is detached, so show alone cannot bring
         * it back; createView must run again.
         */
        public void dismiss() {
            Animation translateAnimation = AnimationUtils.loadAnimation(context, R.anim.out_of_top);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (contentView != null) {
                        contentView.setVisibility(View.GONE);
                        rootView.removeView(contentView);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            if (contentView != null) {
                isShowing = false;
                if (onDialogListener != null) onDialogListener.onDialogDismiss(contentView);
                contentView.startAnimation(translateAnimation);
            }
        }
    }

    public interface BottomPopupMenuListener {
        void onMenuClicked(int index, Menu menu);
    }

    /**
     * Empty implementations let callers override only the callbacks they need.
     */
    public static class DefaultOnDialogListener<T> implements OnDialogListener<T> {
        public void onDialogCancel() {

        }

        public void onDialogSubmit(T result) {

        }

        @Override
        public void onDialogShow(View view) {

        }

        @Override
        public void onDialogDismiss(View view) {

        }

    }

    /**
     * The meaning and order of results depend on the caller; both two-field edit dialogs pass
     * (text, percent).
     */
    public interface OnDialogListener2<T> {
        void onDialogCancel();

        void onDialogSubmit(T... results);

        void onDialogShow(View view);

        void onDialogDismiss(View view);
    }

    /**
     * Within this class, onDialogShow and onDialogDismiss are called only by showEditDialog and
     * ViewBottomPopupWindow; the other helpers use only cancel and submit, and several pass null
     * as the submit result.
     */
    public interface OnDialogListener<T> {
        void onDialogCancel();

        void onDialogSubmit(T result);

        void onDialogShow(View view);

        void onDialogDismiss(View view);

    }

    /**
     * One row of a choice or bottom menu. color may be a color resource id or a literal color
     * (fillView tries both), the four padding values are pixels applied to the row, and bgDrawable
     * is a background resource. select, tip, otherId and tag are not read in this class.
     */
    public static class Menu {

        public boolean select = false;

        /**
         * The padding-only constructors use R.color.abc_bottom_button_bg_color as the background
         * and leave textSize at 0, so the layout's text size is kept.
         */
        public Menu(int id, String name, int color, int top, int bottom, int left, int right) {
            this.id = id;
            this.name = name;
            this.color = color;
            this.top = top;
            this.bottom = bottom;
            this.left = left;
            this.right = right;
            this.bgDrawable = R.color.abc_bottom_button_bg_color;
        }

        public Menu(int id, String name, int color, int top, int bottom, int left, int right, int bgDrawable) {
            this.id = id;
            this.name = name;
            this.color = color;
            this.top = top;
            this.bottom = bottom;
            this.left = left;
            this.right = right;
            this.bgDrawable = bgDrawable;
        }

        public Menu(int id, String name, int color, int textSize, int top, int bottom, int left, int right, int bgDrawable) {
            this.id = id;
            this.name = name;
            this.color = color;
            this.textSize = textSize;
            this.top = top;
            this.bottom = bottom;
            this.left = left;
            this.right = right;
            this.bgDrawable = bgDrawable;
        }

        /**
         * The constructors chain: Menu(id, name) supplies the default text color, Menu(id, name,
         * color) adds zero padding, and the seven-argument form adds the default background.
         */
        public Menu(int id, String name) {
            this(id, name, R.color.abc_text_black_color2);
        }

        public Menu(int id, String name, int color) {
            this(id, name, color, 0, 0, 0, 0);
        }

        public int id;
        public String name;
        public int color;
        public int textSize;
        public int top = 0, bottom = 0, left = 0, right = 0;
        public int bgDrawable;
        public String tip;
        public int otherId;
        public Object tag;

        public void setTag(Object tag) {
            this.tag = tag;
        }

        public Object getTag() {
            return tag;
        }
    }
}
