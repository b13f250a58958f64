/*
 * Static helpers for Android views: dp, sp and px conversion from the display metrics, setters for
 * text, visibility, size, margins, listeners and images that tolerate null, and screen and system
 * bar sizes. It also builds dialogs, generates view ids, widens touch areas, does small geometry
 * and fits text to a width. Most setters do nothing on a null view, and the size, margin and
 * visibility setters also skip a value the view already has. The size and margin setters share -3
 * as a "keep the current value" marker. ellipsize writes into an EllipsisResult, and the shared
 * ellipsisResult instance is meant to be read right after the call that filled it.
 */
package com.ss.android.uilib.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog.Builder;
import androidx.core.view.ViewCompat;

import com.bv.android.sdk.uilib.R;
import com.ss.android.uilib.toast.ToastUtil;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewUtils {

    public static Helper helper = new Helper();

    public static class Helper {}

    /**
     * 将SP转换成Pixel
     *
     * @param context {@link Context}
     * @param spSize     目标SP值
     * @return 转换得到的Pixel值
     */
    public static float spToPx(Context context, int spSize) {
        // Unlike dpToPx, this adds no rounding and follows the user's font scale. For example,
        // 14sp at a scaledDensity of 3.3 gives 46.2.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                spSize,
                context.getResources().getDisplayMetrics());
    }

    /**
     * pixel to sp
     *
     * @param context {@link Context}
     * @param px      目标Pixel值
     * @return 转换得到的Sp值
     */
    public static int pxToSp(Context context, float px) {
        final float scaledDensity = context.getResources()
                .getDisplayMetrics()
                .scaledDensity;
        // Adding 0.5 before the int cast rounds positive values to the nearest sp. For example,
        // 44px at a scaledDensity of 3 gives 14.67 + 0.5 = 15.17, which becomes 15.
        return (int) (px / scaledDensity + 0.5f);
    }

    /**
     * 将DP转换成Pixel
     *
     * @param context {@link Context}
     * @param dpSize     目标DP值
     * @return 转换得到的Pixel值
     */
    public static float dpToPx(Context context, float dpSize) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The 0.5 is added but the value stays a float, so a caller that casts to int gets a
        // rounded pixel count. For example, 10dp at a density of 2.75 gives 28.0.
        return (dpSize * scale + 0.5f);
    }

    public static float dpToPx(Context context, int dpSize) {
        // The int overload widens to float and shares the same rounding.
        return dpToPx(context, (float)dpSize);
    }

    /**
     * 将PX转换成DP
     *
     * @param context {@link Context}
     * @param px      目标Pixel值
     * @return 转换得到的DP值
     */
    public static int pxToDp(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // This rounds the same way as pxToSp but uses density, so font scale is ignored. For
        // example, 100px at a density of 3 gives 33.83, which becomes 33.
        return (int) (px / scale + 0.5f);
    }

    /**
     * 设置View的大小
     *
     * @param view 指定的View
     * @param w    View的宽度, -3表示不改变
     * @param h    View的高度, -3表示不改变
     */
    public static void setLayoutSize(final View view, final int w, final int h) {
        if (view == null) return;

        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) return;

        // -3 is free as a marker because -1 and -2 are MATCH_PARENT and WRAP_CONTENT. For example,
        // with w = -3 and h = 100 on a view already 100 high, the method exits without a relayout.
        if ((w == -3 && h == params.height)
                || (w == params.width && h == -3)) {
            return;
        }

        if (w != -3) {
            params.width = w;
        }
        if (h != -3) {
            params.height = h;
        }
        // Setting the params again is what makes the view lay out with the new size.
        view.setLayoutParams(params);
    }

    /**
     * 设置指定View的margin
     * @param view 指定的View
     * @param left margin-left像素为单位, -3表示不改变
     * @param top margin-top像素为单位, -3表示不改变
     * @param right margin-right像素为单位, -3表示不改变
     * @param bottom margin-bottom像素为单位, -3表示不改变
     */
    public static void setMargins(final View view, final int left, final int top,
                                  final int right, final int bottom) {
        if(view == null) return;

        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) return;

        // Params of any other type cannot hold margins, so the call is silently ignored.
        if(params instanceof ViewGroup.MarginLayoutParams) {
            applyMargins(view, (ViewGroup.MarginLayoutParams) params,
                    left, top, right, bottom);
        }
    }

    /**
     * 设置指定View的margin
     * @param view 指定的View
     * @param params 该View对应的MarginLayoutParams
     * @param left margin-left像素为单位, -3表示不改变
     * @param top margin-top像素为单位, -3表示不改变
     * @param right margin-right像素为单位, -3表示不改变
     * @param bottom margin-bottom像素为单位, -3表示不改变
     */
    private static void applyMargins(final View view, final ViewGroup.MarginLayoutParams params,
                        final int left, final int top, final int right, final int bottom) {

        if(view == null || params == null) {
            return;
        }

        // The early exit happens only when all four values equal the current margins. A -3
        // argument is compared against the real margin like any other value.
        if (params.leftMargin == left && params.topMargin == top
                && params.rightMargin == right && params.bottomMargin == bottom) {
            return;
        }

        // Each side passed as -3 keeps its current margin.
        if(left != -3) params.leftMargin = left;
        if(top != -3) params.topMargin = top;
        if(right != -3) params.rightMargin = right;
        if(bottom != -3) params.bottomMargin = bottom;

        view.setLayoutParams(params);
    }

    /**
     * 设置 TextView 为 text 对应的值，如果text 无内容，则隐藏 textView
     */
    public static void setTextOrGone(TextView textView, CharSequence text) {
        if (textView == null) return;

        // TextUtils.isEmpty treats null and an empty string alike. When the view is hidden its old
        // text is left in place.
        if (TextUtils.isEmpty(text)) {
            setVisibilitySafely(textView, View.GONE);
        } else {
            setVisibilitySafely(textView, View.VISIBLE);
            textView.setText(text);
        }
    }

    private static boolean isValidVisibility(final int visibility) {
        // Any other int, including the -3 marker used elsewhere here, is rejected by
        // setVisibilitySafely.
        return visibility == View.GONE
                || visibility == View.INVISIBLE
                || visibility == View.VISIBLE;
    }

    /**
     * 设置View的visibility
     * @param view 指定的View
     * @param visibility visibility值
     */
    public static void setVisibilitySafely(final View view, final int visibility) {
        // Invalid values and unchanged visibility both return early, so setVisibility is called
        // only for a real change.
        if(view == null || !isValidVisibility(visibility) ||
                (view.getVisibility() == visibility)) {
            return;
        }
        view.setVisibility(visibility);
    }

    /**
     * 设置View的visibility
     * @param view 指定的View
     * @param visibility visibility值
     */
    public static void setVisible(final View view, final boolean visibility) {
        if (visibility) {
            setVisibilitySafely(view, View.VISIBLE);
        } else {
            setVisibilitySafely(view, View.GONE);
        }
    }

    /**
     * 获取屏幕宽度（px）
     */
    public static int getScreenWidth(final Context context) {
        if (context == null) {
            return 0;
        }
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // A missing DisplayMetrics gives 0 rather than an exception.
        return displayMetrics != null ? displayMetrics.widthPixels : 0;
    }

    /**
     * 获取屏幕高度（px）
     */
    public static int getScreenHeight(final Context context) {
        if (context == null) {
            return 0;
        }
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics != null ? displayMetrics.heightPixels : 0;
    }

    public static int getStatusBarHeight(final Context context) {
        if (context == null) {
            return 0;
        }
        // getIdentifier returns 0 when the system defines no such dimen, and that leads to a
        // height of 0.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    @Deprecated
    public static void setBackgroundResourceKeepPadding(final View view, int resid) {
        if (view != null) {
            // The padding is read before the background changes, because a background drawable
            // with its own padding can replace the view's padding. The padding is then put back
            // afterwards.
            int paddingLeft = view.getPaddingLeft();
            int paddingRight = view.getPaddingRight();
            int paddingTop = view.getPaddingTop();
            int paddingBottom = view.getPaddingBottom();
            view.setBackgroundResource(resid);
            view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }

    public static boolean isLayoutRtl(final View view) {
        // ViewCompat answers on every API level, so this is false wherever layout direction is not
        // supported.
        return ViewCompat.getLayoutDirection(view) == View.LAYOUT_DIRECTION_RTL;
    }

    @Deprecated
    public static void showToast(final Context context, final String message) {
        ToastUtil.show(message, Toast.LENGTH_SHORT);
    }

    @Deprecated
    public static void showToast(final Context context, int resId) {
        ToastUtil.show(resId, Toast.LENGTH_SHORT);
    }

    public static void setImage(final ImageView iv, final Bitmap bitmap) {
        if (iv == null || bitmap == null) {
            return;
        }

        iv.setImageBitmap(bitmap);
    }

    public static void setVisibility(final View v, final int visibility) {
        // Unlike setVisibilitySafely, this passes any value through and does not skip an unchanged
        // visibility.
        if (v != null) {
            v.setVisibility(visibility);
        }
    }

    public static ProgressDialog createProgressDialog(Context context) {
        // On HONEYCOMB and later the dialog gets the light holo theme, because darkTheme is passed
        // as false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return ProgressDialogCompat.createProgressDialog(context, false);
        } else {
            return new ProgressDialog(context);
        }
    }

    public static Builder createAlertDialogBuilder(Context context) {
        // On HONEYCOMB and later the builder applies the md_alert_light style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return new LightAlertDialogBuilder(context);
        } else {
            return new Builder(context);
        }
    }

    static class ProgressDialogCompat {
        /**
         * The holo theme constants used below require HONEYCOMB.
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public static ProgressDialog createProgressDialog(Context context, boolean darkTheme) {
            ProgressDialog progressDialog;
            if (darkTheme) {
                progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_DARK);
            } else {
                progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
            }

            return progressDialog;
        }
    }

    public static class LightAlertDialogBuilder extends Builder {

        public LightAlertDialogBuilder(Context context) {
            super(context, R.style.md_alert_light);
        }
    }

    /**
     * This counter is used only below JELLY_BEAN_MR1. It starts at 1 so that 0 is never handed
     * out.
     */
    private static final AtomicInteger nextViewId = new AtomicInteger(1);

    /**
     * 生成View的参数ID
     */
    public static int generateViewId() {
        // The compareAndSet loop retries when another thread changed the counter between get and
        // set, so concurrent callers get distinct ids. Ids stay in 1..0x00FFFFFF: a counter at
        // 0x00FFFFFF returns that value and stores 1.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            for (;;) {
                final int result = nextViewId.get();
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                if (nextViewId.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        } else {
            return View.generateViewId();
        }
    }

    /**
     * 设置View的TextAppearance
     */
    public static void setTextAppearanceCompat(Context context, TextView textView, int textAppearance) {
        if (textView == null) {
            return;
        }

        // The single-argument setTextAppearance exists from API 23. Older levels need a context,
        // and with a null context nothing is applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextAppearance(textAppearance);
        } else if (context != null) {
            textView.setTextAppearance(context, textAppearance);
        }
    }

    /**
     * 判断设备是否为横屏
     */
    public static boolean isLandscape (Context context){
        // A null context maps to orientation 0, which never equals ORIENTATION_LANDSCAPE, so the
        // result is false.
        return (context != null ? context.getResources().getConfiguration().orientation : 0) ==
                Configuration.ORIENTATION_LANDSCAPE ;
    }

    /**
     * 获取屏幕宽度（dp）与360的比值
     */
    public static float getScreenWidthRatio(final Context context){
        if (context == null) {
            return 1;
        }
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // The ratio is the screen width in dp over 360. For example, 1080px at a density of 3 is
        // 360dp and gives 1.0, while 1440px at a density of 3.5 is about 411dp and gives about
        // 1.14.
        float ratio = displayMetrics.widthPixels / (360 * displayMetrics.density);
        return displayMetrics != null ?ratio:1;
    }

    /**
     * 增加view的点击响应区域的大小
     * @param view 指定的View
     * @param left 增加左面的感应大小
     * @param top 增加上面的感应大小
     * @param bottom 增加下面的感应大小
     * @param right 增加右面的感应大小
     */
    public static void expandTouchArea(final View view, final int left, final int top,
                                       final int bottom, final int right){
        // The view must already have a parent here. Posting to the parent defers the work until
        // after layout, so getHitRect reads the final bounds.
        View parentView = (View)view.getParent();
        parentView.post(new Runnable() {
            public void run() {
                Rect localRect = new Rect();
                view.setEnabled(true);
                // The hit rect is in the parent's coordinates, which is the space TouchDelegate
                // expects when it is installed on the parent.
                view.getHitRect(localRect);
                // The arguments come in the order left, top, bottom, right, and each one widens
                // its side outward. For example, a rect (10,10,50,50) expanded by 8 on every side
                // becomes (2,2,58,58).
                localRect.top -= top;
                localRect.bottom += bottom;
                localRect.left -= left;
                localRect.right += right;
                TouchDelegate touchDelegate = new TouchDelegate(localRect, view);
                // The parent is read again when the runnable runs, so a view detached by then gets
                // no delegate. A parent holds a single TouchDelegate, so expanding a second child
                // of the same parent replaces the first one's delegate.
                if (View.class.isInstance(view.getParent())) {
                    ((View) view.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });
    }

    public static final boolean isVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * 计算两条线相对中心点的夹角（角度）
     */
    public static double calculateAngle(float centerX, float centerY, float stopX, float stopY, float lastX, float lastY) {
        //计算第一条线的角度
        double tran_x = stopX - centerX;
        double tran_y = stopY - centerY;
        // atan2 takes dx first and dy second, so the angle is measured from the y axis. For
        // example, a stop point 1 unit right of the centre gives pi/2.
        double angle1 = (double) Math.atan2(tran_x, tran_y);

        //计算第二条线的角度
        tran_x = lastX - centerX;
        tran_y = lastY - centerY;
        double angle2 = (double) Math.atan2(tran_x, tran_y);
        // The difference is converted from radians to degrees but not normalised, so it can fall
        // anywhere in (-360, 360). For example, stop (1,0) and last (0,1) relative to the centre
        // give pi/2 - 0, which is 90.
        return (angle1 - angle2) * 180.0 / Math.PI;
    }

    /**
     * 计算两点之间的距离
     */
    public static double calculateDistance(float stopX, float stopY, float lastX, float lastY) {
        // This is the Euclidean distance. For example, points (0,0) and (3,4) give 5.0.
        return Math.sqrt(Math.pow((lastX - stopX), 2.0D) + Math.pow((lastY - stopY), 2.0D));
    }

    public static void setText(TextView textView, String text) {
        // A null text leaves the current text unchanged, unlike setTextOrGone, which hides the
        // view.
        if (text == null || textView == null) {
            return;
        }
        textView.setText(text);
    }

    public static void setOnClickListener(View view, View.OnClickListener listener) {
        if (view == null || listener == null) {
            return;
        }
        view.setOnClickListener(listener);
    }

    public static void setTextWithColor(TextView textView, String text, int start, int end, int color) {
        if (textView == null || text == null) {
            return;
        }
        // Start must be 0 or more and end must be no more than the length, otherwise nothing is
        // set. For example, "hello" accepts 0..5.
        if (start < 0 || end > text.length()) {
            return;
        }
        SpannableString styledText = new SpannableString(text);
        // With INCLUSIVE_INCLUSIVE, text later inserted at either edge of the span also takes the
        // colour.
        styledText.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(styledText);
    }

    /** The activity a view lives in, or null when its context chain holds none. */
    public static Activity getActivity(View view) {
        Context context = view != null ? view.getContext() : null;
        // The loop unwraps ContextWrapper layers through getBaseContext until it finds an Activity
        // or reaches a context that is not a wrapper. A null view gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Writes into out the position of view relative to target, both read in window coordinates:
     * the top-left corner, or the centre of view when center is true.
     */
    public static void getRelativeLocation(View view, View target, int[] out, boolean center) {
        int[] a = new int[2];
        int[] b = new int[2];
        // Both positions are in window coordinates, so the difference does not depend on either
        // view's parent chain. For example, a view at (120,300) and a target at (20,100) give
        // (100,200).
        view.getLocationInWindow(a);
        target.getLocationInWindow(b);
        out[0] = a[0] - b[0];
        out[1] = a[1] - b[1];
        if (center) {
            // Integer division halves the size. For example, an 80x40 view moves the previous
            // result to (140,220).
            out[0] += view.getWidth() / 2;
            out[1] += view.getHeight() / 2;
        }
    }

    /** Scrolls a single-line text that does not fit, without end. */
    public static void startMarquee(TextView textView) {
        if (textView == null) {
            return;
        }
        // A marquee only scrolls on a single-line TextView set to MARQUEE ellipsize, and a repeat
        // limit of -1 makes it scroll forever.
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setMarqueeRepeatLimit(-1);
        // The selected state lets the marquee run without the view holding focus.
        textView.setSelected(true);
    }

    /** Height of the system navigation bar in px; 0 when the system defines none. */
    public static int getNavigationBarHeight(Context context) {
        // Unlike getStatusBarHeight, there is no null check, so context must not be null.
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void setBackgroundColor(View view, Resources resources, int colorRes) {
        if (view != null && resources != null) {
            // This uses Resources.getColor with only the resource id, so no theme is applied to
            // the colour.
            view.setBackgroundColor(resources.getColor(colorRes));
        }
    }

    /** Output of ellipsize: the text to draw and its width in px. Shared, read right after the call. */
    public static final EllipsisResult ellipsisResult = new EllipsisResult();

    public static class EllipsisResult {
        public String text;
        public int width;
    }

    /**
     * Fits text into maxWidth px with paint: the whole text when it fits, otherwise the longest
     * head that leaves room for the ellipsis (ellipsisWidth px) followed by the ellipsis.
     */
    public static void ellipsize(String text, int maxWidth, Paint paint, int ellipsisWidth, EllipsisResult result) {
        if (text == null) {
            text = "";
        }
        // The width is rounded up so that a fractional width is never reported as fitting when it
        // does not.
        int full = (int) Math.ceil(paint.measureText(text));
        if (full <= maxWidth) {
            result.text = text;
            result.width = full;
            return;
        }
        // For example, a text 130px wide with maxWidth 100 and ellipsisWidth 12 leaves 88px for
        // the head. If the ellipsis is wider than maxWidth, room is clamped to 0 and the result is
        // the ellipsis alone.
        int room = Math.max(0, maxWidth - ellipsisWidth);
        // breakText measures forward and returns how many leading chars fit within room.
        int count = paint.breakText(text, true, room, null);
        String head = text.substring(0, count);
        // The appended char is U+2026, but the reported width adds the caller's ellipsisWidth
        // instead of measuring that char. The caller should therefore pass the ellipsis width as
        // measured with the same paint.
        result.text = head + '\u2026';
        result.width = (int) Math.ceil(paint.measureText(head)) + ellipsisWidth;
    }
}
