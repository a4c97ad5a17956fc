/*
 * Paints its text by hand at a horizontal offset and slides it left by step pixels per tick,
 * posting itself as a Runnable about every 16 ms. startScroll measures the text, puts it at the
 * right edge and starts the tick chain. run moves the offset and invalidates so onDraw repaints.
 * When the text has fully left the view, run either wraps it back to the right edge or, in
 * run-once mode, stops and calls the listener. isInitialized gates drawing, so the text shows only
 * between startScroll and the next stop, text change or completion.
 */
package com.dorbeDor.GoodWork.ViewHolder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MarqueeTextView extends AppCompatTextView implements Runnable {
    private float textLength = 0f;
    private float viewWidth = 0f;
    private float step = 2.0f; // 每次移動的像素
    /**
     * X position passed to drawText; set to viewWidth on start and reduced by step on each tick,
     * so it goes negative as the text leaves the left edge.
     */
    private float currentX = 0f;
    private boolean isStarting = false;
    private Paint paint = null;
    private String text = "";
    private int logCounter = 0;
    private boolean runOnce = false;
    private boolean hasCompleted = false;
    private boolean isInitialized = false;
    
    // 滾動完成監聽器
    private OnScrollCompleteListener scrollCompleteListener;
    
    // 滾動完成監聽器介面
    public interface OnScrollCompleteListener {
        void onScrollComplete();
    }

    public MarqueeTextView(Context context) {
        super(context);
        init();
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = getPaint();
        paint.setColor(getCurrentTextColor());
        // Field initializers run after the super constructor, so any text stored by setText during
        // construction was reset to an empty string; reading getText() again restores it.
        text = getText() != null ? getText().toString() : "";
        // 不在init中獲取寬度和計算初始位置，因為此時視圖尚未完成測量
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        this.text = text != null ? text.toString() : "";
        // 重置初始化狀態
        isInitialized = false;
        // stopScroll also clears isInitialized, so the new text is not drawn until startScroll
        // runs again.
        if (isStarting) {
            stopScroll();
        }
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 當視圖大小改變時重新獲取寬度
        viewWidth = w;
    }

    /**
     * super.onDraw is never called, so the normal TextView rendering does not appear; the only
     * output is the drawText below at currentX on the usual baseline.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // 確保視圖已初始化後才繪製
        if (!isInitialized) {
            return;
        }
        
        if (text != null && !text.isEmpty() && paint != null) {
            canvas.drawText(text, currentX, getBaseline(), paint);
        }
    }

    @Override
    public void run() {
        // Example: viewWidth 300, textLength 200 and step 2 start at 300 and need 251 ticks to
        // reach -202, the first value where currentX + textLength < 0, about 4 s at 16 ms per
        // tick.
        currentX -= step;
        logCounter++;

        // 當文本完全滾出視圖時
        if (currentX + textLength < 0) {
            // hasCompleted makes the listener fire once per run; after this return nothing
            // reposts, so the chain ends.
            if (runOnce && !hasCompleted) {
                // 滾動完成
                hasCompleted = true;
                isStarting = false;
                isInitialized = false; // 重置初始化狀態
                if (scrollCompleteListener != null) {
                    scrollCompleteListener.onScrollComplete();
                }
                // 移除未執行的回調
                removeCallbacks(this);
                return;
            }
            
            // 如果不是runOnce，則重置到右側（無限循環）
            if (!runOnce) {
                currentX = viewWidth;
                logCounter = 0;
            }
        }

        invalidate();
        if (isStarting) {
            postDelayed(this, 16); // 約60fps
        }
    }

    // 開始滾動
    public void startScroll() {
        startScroll(false);
    }

    // 開始滾動，參數決定是否只執行一次
    public void startScroll(boolean runOnce) {
        // 如果已經在滾動，不重複開始
        if (isStarting) {
            return;
        }
        
        this.runOnce = runOnce;
        hasCompleted = false;
        
        // 尚未取得寬度時，使用目前的視圖寬度
        if (viewWidth == 0) {
            // Before the first layout getWidth() is also 0, so the text then starts at x 0 instead
            // of off the right edge.
            viewWidth = getWidth();
        }
        
        // 獲取文本實際長度 - 確保使用當前text內容
        if (paint != null && !text.isEmpty()) {
            textLength = paint.measureText(text);
        }
        
        // 重新計算初始位置
        currentX = viewWidth;
        
        // 標記為已初始化
        isInitialized = true;
        
        isStarting = true;
        logCounter = 0;
        post(this);
    }

    // 停止滾動
    public void stopScroll() {
        isStarting = false;
        hasCompleted = false;
        isInitialized = false; // 重置初始化狀態
        removeCallbacks(this);
    }

    // 自訂滾動速度
    public void setSpeed(float pixels) {
        step = pixels;
    }
    
    // 當視圖被移除時停止滾動
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopScroll();
    }
    
    // 設置滾動完成監聽器
    public void setOnScrollCompleteListener(OnScrollCompleteListener listener) {
        this.scrollCompleteListener = listener;
    }
}
