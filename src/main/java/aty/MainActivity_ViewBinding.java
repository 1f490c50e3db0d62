/*
 * Attaches MainActivity's view fields, view lists, localized strings and input handlers to the
 * views inside an inflated layout, in the Butter Knife binding style. The constructor looks up
 * every view by id under `source`, fills the target's fields and lists, and sets click, long-click
 * and touch listeners that forward to the target's handler methods. Each view that gets a listener
 * is also kept in a field of this object, so `unbind` can detach the listeners later. The object
 * supports one constructor call followed by at most one `unbind`; a second `unbind` throws.
 */
package aty;

import ViewEx.NumberAnimTextView;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.magicairsuspension.feelair.R;

/**
 * Implements Butter Knife's `Unbinder`, so the owner keeps this object and calls `unbind` when the
 * views must stop referring to the activity.
 */
public class MainActivity_ViewBinding implements Unbinder {
    /**
     * The target's fields are cleared through this reference; once `unbind` sets it to null, any
     * later `unbind` call takes the throwing path.
     */
    private MainActivity target;
    /**
     * The views from here to `viewBtnUpR` are kept only so `unbind` can remove the listeners set
     * on them; the activity's own fields and lists are cleared separately.
     */
    private View viewBtn1;
    private View viewBtn2;
    private View viewBtn3;
    private View viewBtnFront;
    private View viewBtnRear;
    private View viewBtnDown;
    private View viewBtnDownA;
    private View viewBtnUpA;
    private View viewBtnDownL;
    private View viewBtnDownR;
    private View viewBtnUpL;
    private View viewBtnUpR;

    /**
     * `source` is the root searched for every id. `Utils.findRequiredView` and
     * `findRequiredViewAsType` throw `IllegalStateException` when an id is missing or the view has
     * the wrong class. The quoted text becomes part of that error message, so a layout missing any
     * listed id fails here rather than later in the activity.
     */
    @SuppressLint("ClickableViewAccessibility")
    public MainActivity_ViewBinding(final MainActivity target, View source) {
        this.target = target;
        target.tipTxt = Utils.findRequiredViewAsType(source, R.id.tipTxt, "field 'tipTxt'", TextView.class);
        target.appVersion = Utils.findRequiredViewAsType(source, R.id.app_version, "field 'appVersion'", TextView.class);
        target.signalImg = Utils.findRequiredViewAsType(source, R.id.signal, "field 'signalImg'", ImageView.class);
        target.imgFlag = Utils.findRequiredViewAsType(source, R.id.img_flag, "field 'imgFlag'", ImageView.class);
        target.imgLogo = Utils.findRequiredViewAsType(source, R.id.img_logo, "field 'imgLogo'", ImageView.class);
        // This field is looked up without a type check, so any `View` class fits the layout here.
        target.img_logo_left = Utils.findRequiredView(source, R.id.img_logo_left, "field 'img_logo_left'");
        target.txtNation = Utils.findRequiredViewAsType(source, R.id.txt_nation, "field 'txtNation'", TextView.class);
        target.llFlag = Utils.findRequiredViewAsType(source, R.id.ll_flag, "field 'llFlag'", LinearLayout.class);
        // This mode button gets three listeners. Clicks go through `DebouncingOnClickListener`, so
        // a second debounced click in the same frame is dropped. If `onModeTouch` returns true,
        // Android skips the view's own touch handling, so neither the click nor the long-click
        // listener fires for that gesture.
        View view = Utils.findRequiredView(source, R.id.btn1, "method 'onModeClick', method 'longClick', and method 'onModeTouch'");
        this.viewBtn1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onModeClick(v);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                return target.longClick(v);
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return target.onModeTouch(v, event);
            }
        });
        // Wired the same way as btn1; `onModeClick` and the other handlers tell the buttons apart
        // by the `View` argument.
        View view2 = Utils.findRequiredView(source, R.id.btn2, "method 'onModeClick', method 'longClick', and method 'onModeTouch'");
        this.viewBtn2 = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onModeClick(v);
            }
        });
        view2.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                return target.longClick(v);
            }
        });
        view2.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return target.onModeTouch(v, event);
            }
        });
        // Third mode button, same three listeners as btn1 and btn2.
        View view3 = Utils.findRequiredView(source, R.id.btn3, "method 'onModeClick', method 'longClick', and method 'onModeTouch'");
        this.viewBtn3 = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onModeClick(v);
            }
        });
        view3.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                return target.longClick(v);
            }
        });
        view3.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return target.onModeTouch(v, event);
            }
        });
        // Front and rear both call `onFRClicked`, which must tell them apart by `v`. These two
        // views are also the two entries of `buttonList_FR`.
        View view4 = Utils.findRequiredView(source, R.id.btn_FRONT, "method 'onFRClicked'");
        this.viewBtnFront = view4;
        view4.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onFRClicked(v);
            }
        });
        View view5 = Utils.findRequiredView(source, R.id.btn_REAR, "method 'onFRClicked'");
        this.viewBtnRear = view5;
        view5.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onFRClicked(v);
            }
        });
        // Only a long-click listener is set, so a short tap on btnDown does nothing through this
        // binding. It shares `longClick` with the three mode buttons.
        View view6 = Utils.findRequiredView(source, R.id.btnDown, "method 'longClick'");
        this.viewBtnDown = view6;
        view6.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                return target.longClick(v);
            }
        });
        // Each of the six views in `buttonList_ACT` gets only a touch listener. The value returned
        // by `onHandleTouched` decides whether the view's own click handling still runs for the
        // event.
        View view7 = Utils.findRequiredView(source, R.id.btnDown_A, "method 'onHandleTouched'");
        this.viewBtnDownA = view7;
        view7.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return target.onHandleTouched(v, event);

            }
        });
        View view8 = Utils.findRequiredView(source, R.id.btnUp_A, "method 'onHandleTouched'");
        this.viewBtnUpA = view8;
        view8.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return target.onHandleTouched(v, event);

            }
        });
        View view9 = Utils.findRequiredView(source, R.id.btnDown_L, "method 'onHandleTouched'");
        this.viewBtnDownL = view9;
        view9.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return target.onHandleTouched(v, event);
            }
        });
        View view10 = Utils.findRequiredView(source, R.id.btnDown_R, "method 'onHandleTouched'");
        this.viewBtnDownR = view10;
        view10.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return target.onHandleTouched(v, event);
            }
        });
        View view11 = Utils.findRequiredView(source, R.id.btnUp_L, "method 'onHandleTouched'");
        this.viewBtnUpL = view11;
        view11.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return target.onHandleTouched(v, event);
            }
        });
        View view12 = Utils.findRequiredView(source, R.id.btnUp_R, "method 'onHandleTouched'");
        this.viewBtnUpR = view12;
        view12.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return target.onHandleTouched(v, event);
            }
        });
        // The same views are looked up again and collected into lists, and the array order fixes
        // each index. For example, `buttonList_FR.get(0)` is btn_FRONT and `get(1)` is btn_REAR,
        // and `flagTxt_FR` follows the same front/rear order.
        target.buttonList_FR = Utils.listOf(new TextView[]{Utils.findRequiredViewAsType(source, R.id.btn_FRONT, "field 'buttonList_FR'", TextView.class), Utils.findRequiredViewAsType(source, R.id.btn_REAR, "field 'buttonList_FR'", TextView.class)});
        target.flagTxt_FR = Utils.listOf(new TextView[]{Utils.findRequiredViewAsType(source, R.id.flagFRONT, "field 'flagTxt_FR'", TextView.class), Utils.findRequiredViewAsType(source, R.id.flagREAR, "field 'flagTxt_FR'", TextView.class)});
        // Index order: 0 pressValue, 1 press_lf, 2 press_rf, 3 press_lr, 4 press_rr; code that
        // indexes `valueTxtView` depends on this order.
        target.valueTxtView = Utils.listOf(new NumberAnimTextView[]{Utils.findRequiredViewAsType(source, R.id.pressValue, "field 'valueTxtView'", NumberAnimTextView.class), Utils.findRequiredViewAsType(source, R.id.press_lf, "field 'valueTxtView'", NumberAnimTextView.class), Utils.findRequiredViewAsType(source, R.id.press_rf, "field 'valueTxtView'", NumberAnimTextView.class), Utils.findRequiredViewAsType(source, R.id.press_lr, "field 'valueTxtView'", NumberAnimTextView.class), Utils.findRequiredViewAsType(source, R.id.press_rr, "field 'valueTxtView'", NumberAnimTextView.class)});
        // Index order: 0 btnDown_A, 1 btnUp_A, 2 btnDown_L, 3 btnDown_R, 4 btnUp_L, 5 btnUp_R.
        // btnDown_A and btnUp_A are also held in `viewBtnDownA` and `viewBtnUpA`.
        target.buttonList_ACT = Utils.listOf(new ImageButton[]{Utils.findRequiredViewAsType(source, R.id.btnDown_A, "field 'buttonList_ACT'", ImageButton.class), Utils.findRequiredViewAsType(source, R.id.btnUp_A, "field 'buttonList_ACT'", ImageButton.class), Utils.findRequiredViewAsType(source, R.id.btnDown_L, "field 'buttonList_ACT'", ImageButton.class), Utils.findRequiredViewAsType(source, R.id.btnDown_R, "field 'buttonList_ACT'", ImageButton.class), Utils.findRequiredViewAsType(source, R.id.btnUp_L, "field 'buttonList_ACT'", ImageButton.class), Utils.findRequiredViewAsType(source, R.id.btnUp_R, "field 'buttonList_ACT'", ImageButton.class)});
        // btnDown is index 3, after the three mode buttons, so this list mixes the long-click-only
        // button with the fully wired ones.
        target.buttonList_MODE = Utils.listOf(new ImageButton[]{Utils.findRequiredViewAsType(source, R.id.btn1, "field 'buttonList_MODE'", ImageButton.class), Utils.findRequiredViewAsType(source, R.id.btn2, "field 'buttonList_MODE'", ImageButton.class), Utils.findRequiredViewAsType(source, R.id.btn3, "field 'buttonList_MODE'", ImageButton.class), Utils.findRequiredViewAsType(source, R.id.btnDown, "field 'buttonList_MODE'", ImageButton.class)});
        // The strings come from the source view's context, so they reflect the locale that context
        // holds when binding runs.
        Resources res = source.getContext().getResources();
        target.strJT = res.getString(R.string.str_tip);
        target.strFT = res.getString(R.string.str_tip_ft);
        target.strEN = res.getString(R.string.str_tip_en);
    }

    /**
     * Clears `this.target` first, so a repeated call falls through to the exception. Removing each
     * listener drops the anonymous handlers that capture the activity. The string fields `strJT`,
     * `strFT` and `strEN` are left as they are.
     */
    public void unbind() {
        MainActivity target = this.target;
        if (target != null) {
            this.target = null;
            target.tipTxt = null;
            target.appVersion = null;
            target.signalImg = null;
            target.imgFlag = null;
            target.imgLogo = null;
            target.img_logo_left = null;
            target.txtNation = null;
            target.llFlag = null;
            this.viewBtn1.setOnClickListener(null);
            this.viewBtn1.setOnLongClickListener(null);
            this.viewBtn1.setOnTouchListener(null);
            this.viewBtn1 = null;
            this.viewBtn2.setOnClickListener(null);
            this.viewBtn2.setOnLongClickListener(null);
            this.viewBtn2.setOnTouchListener(null);
            this.viewBtn2 = null;
            this.viewBtn3.setOnClickListener(null);
            this.viewBtn3.setOnLongClickListener(null);
            this.viewBtn3.setOnTouchListener(null);
            this.viewBtn3 = null;
            this.viewBtnFront.setOnClickListener(null);
            this.viewBtnFront = null;
            this.viewBtnRear.setOnClickListener(null);
            this.viewBtnRear = null;
            this.viewBtnDown.setOnLongClickListener(null);
            this.viewBtnDown = null;
            this.viewBtnDownA.setOnTouchListener(null);
            this.viewBtnDownA = null;
            this.viewBtnUpA.setOnTouchListener(null);
            this.viewBtnUpA = null;
            this.viewBtnDownL.setOnTouchListener(null);
            this.viewBtnDownL = null;
            this.viewBtnDownR.setOnTouchListener(null);
            this.viewBtnDownR = null;
            this.viewBtnUpL.setOnTouchListener(null);
            this.viewBtnUpL = null;
            this.viewBtnUpR.setOnTouchListener(null);
            this.viewBtnUpR = null;
            target.buttonList_FR = null;
            target.flagTxt_FR = null;
            target.valueTxtView = null;
            target.buttonList_ACT = null;
            target.buttonList_MODE = null;
            return;
        }
        // Reached only when `target` is already null, meaning `unbind` already ran.
        throw new IllegalStateException("Bindings already cleared.");
    }
}
