/*
 * Draws a fixed-length digit entry field on a plain View, with no EditText behind it. A touch
 * takes focus and opens a numeric soft keyboard. Key events reach onKeyDown, which edits a
 * StringBuilder of at most inputLength digits and closes the keyboard once it is full. onDraw
 * paints each entered digit in its own slot and an underline under each slot still empty. Slot
 * width, text baseline and vertical center are worked out on the first draw and then reused.
 * Unless isFromSingleLineWindow is set, the underline paint switches between a focused and an
 * unfocused colour and width.
 */
package viva.ch.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import viva.ch.R;

/**
 * 类描述：自定义焦点变化输入框
 */
public class CustomInputEditText extends View {

    private static final String TAG = "CustomInputEditText";
    private InputMethodManager imm;
    /**
     * Holds the entered digits; its length decides how many slots show text and how many show
     * underlines.
     */
    private StringBuilder inputBuilder;
    /**
     * 文本绘制画笔
     */
    private Paint textPaint;
    /**
     * 下划线绘制画笔
     */
    private Paint linePaint;
    /**
     * 字符宽度
     */
    private float characterWidth;
    /**
     * 字符间隔
     */
    private float characterSpacing;
    /**
     * 字符最大长度（实际最大长度，非自定义字符长度）
     */
    private int inputLength;
    /**
     * 中间最大间距
     */
    private float centerSpacing;
    /**
     * 初始线条宽度
     */
    private int strokeWidth;
    /**
     * 初始线条颜色
     */
    private int lineColor;
    /**
     * 文字大小
     */
    private float textSize;
    /**
     * 文字颜色
     */
    private int textColor;
    /**
     * 初始最大长度
     */
    private int defaultLength = 6;
    /**
     * 初始字符宽度
     */
    private int defaultCharacterWidth = 30;
    /**
     * 初始中间距离
     */
    private int defaultCenterSpacing = 16;
    /**
     * 初始字符间隔
     */
    private int defaultCharacterSpacing = 20;
    /**
     * 初始默认线条宽度
     */
    private int defaultStrokeWidth = 3;

    /**
     * 焦点状态下的线条宽度
     */
    private int focusedStrokeWidth = 6;

    /**
     * 初始默认线条颜色
     */
    private int defaultLineColor = getResources().getColor(R.color.color_333333);

    /**
     * 焦点状态下的线条颜色
     */
    private int focusedLineColor = getResources().getColor(R.color.custom_input_edit_text_line);

    /**
     * 初始默认文字大小
     */
    private int defaultTextSize = 20;
    /**
     * 初始默认字体颜色
     */
    private int defaultTextColor = Color.GRAY;
    /**
     * 文字基线坐标 textBaseY，文字中线坐标 textCenter
     */
    private float textBaseY, textCenter;
    /**
     * 是否来自于单行输入法
     */
    private boolean isFromSingleLineWindow;

    public CustomInputEditText(Context context) {
        super(context);
        init();
    }

    public CustomInputEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With no attributes, or with the one-argument constructor, the attribute-backed fields
        // keep Java's zero defaults: inputLength 0, strokeWidth 0, lineColor 0.
        // isFromSingleLineWindow is then false, so the focus listener is added.
        if (attrs != null) {
            TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.CustomInputEditText);
            inputLength = attr.getInt(R.styleable.CustomInputEditText_inputLength, defaultLength);
            characterWidth = attr.getDimension(R.styleable.CustomInputEditText_characterWidth, defaultCharacterWidth);
            centerSpacing = attr.getDimension(R.styleable.CustomInputEditText_centerSpacing, defaultCenterSpacing);
            characterSpacing = attr.getDimension(R.styleable.CustomInputEditText_characterSpacing, defaultCharacterSpacing);
            // strokeWidth is read as a plain int, not a dimension, so it is in pixels as written.
            strokeWidth = attr.getInt(R.styleable.CustomInputEditText_strokeWidth, defaultStrokeWidth);
            lineColor = attr.getColor(R.styleable.CustomInputEditText_lineColor, defaultLineColor);
            textSize = attr.getDimension(R.styleable.CustomInputEditText_textSize, defaultTextSize);
            textColor = attr.getColor(R.styleable.CustomInputEditText_textColor, defaultTextColor);
            isFromSingleLineWindow = attr.getBoolean(R.styleable.CustomInputEditText_isFromSingleLineWindow, true);
            attr.recycle();
        }
        // init must run after the attributes are read, because it sizes the builder from
        // inputLength and sets up the line paint from lineColor and strokeWidth.
        init();
        if (!isFromSingleLineWindow) {
            this.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    changePaint(hasFocus);
                }
            });
        }
    }

    /**
     * Swaps the underline paint between the focused values and the configured ones, then redraws
     * so the change shows at once.
     */
    private void changePaint(boolean hasFocus) {
        if (hasFocus) {//获取焦点
            linePaint.setColor(focusedLineColor);
            linePaint.setStrokeWidth(focusedStrokeWidth);
        } else {//失去焦点
            linePaint.setColor(lineColor);
            linePaint.setStrokeWidth(strokeWidth);
        }
        invalidate();
    }

    private void init() {
        setFocusableInTouchMode(true);
        imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputBuilder = new StringBuilder(inputLength);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(strokeWidth);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each touch asks for focus and schedules the keyboard, whatever the action, before the
        // normal View handling.
        requestFocus();
        showInputMethod();
        return super.onTouchEvent(event);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Asks for a numeric keyboard. The BaseInputConnection is made in non-full-editor mode, so
        // this view keeps no editable text of its own; the digits are stored only through
        // onKeyDown.
        outAttrs.inputType = InputType.TYPE_CLASS_NUMBER;
        return new BaseInputConnection(this, false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Delete removes the last digit only when there is one. Digit keys are added only while
        // there is room, and other keys change nothing.
        if (keyCode == KeyEvent.KEYCODE_DEL && inputBuilder.length() > 0) {// 若是删除键则删除最后一个字符

            inputBuilder.deleteCharAt(inputBuilder.length() - 1);
            invalidate();

        } else if (keyCode >= KeyEvent.KEYCODE_0  // 0-9
                && keyCode <= KeyEvent.KEYCODE_9 && inputBuilder.length() < inputLength) {

            // The key code offset gives the digit value, and append(int) writes it in decimal:
            // KEYCODE_7 minus KEYCODE_0 is 7, appended as "7".
            inputBuilder.append(keyCode - KeyEvent.KEYCODE_0);
            invalidate();

        }
        // Checked after every key, so the keyboard is hidden as soon as the last slot fills. It is
        // also hidden when an extra digit is pressed on an already full field.
        if (inputBuilder.length() >= inputLength) {
            closeInputMethod();
        }
        return super.onKeyDown(keyCode, event);
    }

    public String getInputStr() {
        return inputBuilder.toString();
    }

    /**
     * Replaces the current input with the given text as it is, with no check against inputLength
     * or for digits, then redraws.
     */
    public void setInputStr(String telNum) {
        if (inputBuilder.length() > 0) {
            inputBuilder.delete(0, inputBuilder.length());
        }
        inputBuilder.append(telNum);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The slot width is only computed when it is 0, which with attributes means the
        // characterWidth attribute was set to 0. Example: a width of 600 with no padding,
        // centerSpacing 16, six slots and spacing 20 gives (600 - 16 - 120) / 6 ≈ 77.3.
        if (characterWidth == 0) {
       /*
        *   字符宽度 = （控件宽度 - 左右内边距 - 中间最大宽度 - 所有字符间隔的总宽度）/ 文字长度
        *   = （getWidth()-getPaddingLeft()-getPaddingRight-centerSpacing-characterSpacing*inputLength）/ inputLength
        */
            characterWidth = (getWidth() - getPaddingLeft() - getPaddingRight()
                    - centerSpacing - inputLength * characterSpacing) / inputLength;
        }
        textPaint.setTextSize(textSize);//设置文字大小
        textPaint.setTextAlign(Paint.Align.CENTER);//设置文字对齐方式为居中，方便之后坐标的计算
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float fontHeight = fontMetrics.bottom - fontMetrics.top;

        // The baseline is cached once it is non-zero, so later size changes don't move it.
        // Example: a height of 100, a font height of 30 and a bottom of 6 give 100 - 35 - 6 = 59.
        if (textBaseY == 0) {//若文本基线坐标为0

           /*
            *   要达到文字居中，方法是（总高度-单个文字所占高度）/2，这样就可以使文字在自己所占空间居中，之后再减去文字底部自身的坐标就是正常的文字基线坐标
            */
            textBaseY = getHeight() - (getHeight() - fontHeight) / 2 - fontMetrics.bottom;
        }

        if (textCenter == 0) {
            // Integer division happens before the float assignment, so a height of 101 gives a
            // center of 50.
            textCenter = getHeight() / 2;
        }

        if (inputBuilder.length() > 0) {// 已有输入的文字

            textPaint.setColor(textColor);//设置文字颜色

            //获取输入的文字
            char[] strChar = getInputStr().toCharArray();
            // With centered alignment each digit's x is the middle of its slot, and left padding
            // is not added. With width 30 and spacing 20, slot 2 is centered at 15 + 2 * 50 = 115.
            for (int i = 0, j = (int) textBaseY; i < strChar.length; i++) {
                canvas.drawText(strChar, i, 1,
                        (int) (characterWidth / 2 + i * (characterSpacing + characterWidth)), j, textPaint);
            }
        }

        if (inputBuilder.length() < inputLength) {// 仍有字符未输入，绘制下划线
            // Only slots from the current length up to inputLength get an underline. Each one runs
            // across its slot's width at the vertical center, so it sits under where that slot's
            // digit will appear.
            for (int i = inputBuilder.length(); i < inputLength; i++) {
                canvas.drawLine((int) (i * (characterWidth + characterSpacing)),
                        (int) textCenter,
                        (int) (i * (characterWidth + characterSpacing)) + characterWidth,
                        (int) textCenter,
                        linePaint);

            }

        }

    }

    //关闭软键盘
    private void closeInputMethod() {
        // The keyboard is hidden only if the input method is active for this view, and the hide is
        // posted 100 ms later.
        if (imm != null && imm.isActive(this)) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    imm.hideSoftInputFromWindow(getWindowToken(), 0);
                }
            }, 100);
        }
    }

    public void showInputMethod() {
        // Posted 100 ms later. viewClicked tells the input method about the click before
        // showSoftInput asks it to appear.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                imm.viewClicked(CustomInputEditText.this);
                imm.showSoftInput(CustomInputEditText.this, 0);
            }
        }, 100);
    }

}
