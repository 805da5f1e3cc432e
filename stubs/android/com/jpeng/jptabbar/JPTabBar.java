// Small stand-in for JPTabBar (com.jpeng.jptabbar), written from this app's calls; not the library's code.
package com.jpeng.jptabbar;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jpeng.jptabbar.anno.NorIcons;
import com.jpeng.jptabbar.anno.SeleIcons;
import com.jpeng.jptabbar.anno.Titles;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * A bottom tab bar. Its tabs come from the static fields of the hosting Activity annotated with
 * {@link Titles}, {@link SeleIcons} and {@link NorIcons}: one tab (icon over text) per title. The
 * current tab shows its selected icon and the selected colour. With setContainer(ViewPager) a tap
 * on a tab switches the pager, and the bar follows the pager's page changes.
 */
public class JPTabBar extends LinearLayout {

    /**
     * The tab colours are fixed here, and this stub ignores the layout's attributes. The library
     * lets XML attributes set the normal and selected colours, the text size and the icon size.
     */
    private static final int SELECTED_COLOR = Color.rgb(0x1E, 0x88, 0xE5);
    private static final int NORMAL_COLOR = Color.rgb(0x8A, 0x8A, 0x8A);

    private String[] titles = new String[0];
    private int[] selectedIcons;
    private int[] normalIcons;
    private final List<ImageView> iconViews = new ArrayList<>();
    private final List<TextView> textViews = new ArrayList<>();
    private ViewPager container;

    public JPTabBar(Context context) {
        this(context, null);
    }

    public JPTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        readAnnotatedFields();
        buildTabs();
        if (titles.length > 0) {
            setSelectTab(0);
        }
    }

    /** Links the bar with a pager: taps switch its page and its page changes select the tab. */
    public void setContainer(ViewPager pager) {
        container = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setSelectTab(position);
            }
        });
        if (pager.getCurrentItem() < titles.length) {
            setSelectTab(pager.getCurrentItem());
        }
    }

    /** Shows the tab at position as the selected one. */
    public void setSelectTab(int position) {
        if (position < 0 || position >= titles.length) {
            return;
        }
        for (int i = 0; i < titles.length; i++) {
            boolean selected = i == position;
            int[] icons = selected ? selectedIcons : normalIcons;
            if (icons != null && i < icons.length) {
                iconViews.get(i).setImageResource(icons[i]);
            }
            textViews.get(i).setTextColor(selected ? SELECTED_COLOR : NORMAL_COLOR);
            getChildAt(i).setSelected(selected);
        }
    }

    private void buildTabs() {
        float density = getResources().getDisplayMetrics().density;
        int iconSize = (int) (24 * density);
        int padding = (int) (4 * density);
        for (int i = 0; i < titles.length; i++) {
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, padding, 0, padding);
            ImageView icon = new ImageView(getContext());
            tab.addView(icon, new LayoutParams(iconSize, iconSize));
            TextView text = new TextView(getContext());
            text.setText(titles[i]);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            text.setGravity(Gravity.CENTER);
            tab.addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            final int position = i;
            tab.setOnClickListener(v -> {
                if (container != null) {
                    container.setCurrentItem(position, false);
                }
                setSelectTab(position);
            });
            iconViews.add(icon);
            textViews.add(text);
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
    }

    private void readAnnotatedFields() {
        Activity activity = findActivity(getContext());
        if (activity == null) {
            return;
        }
        for (Class<?> c = activity.getClass(); c != null && c != Activity.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                try {
                    if (field.isAnnotationPresent(Titles.class)) {
                        field.setAccessible(true);
                        titles = (String[]) field.get(null);
                    } else if (field.isAnnotationPresent(SeleIcons.class)) {
                        field.setAccessible(true);
                        selectedIcons = (int[]) field.get(null);
                    } else if (field.isAnnotationPresent(NorIcons.class)) {
                        field.setAccessible(true);
                        normalIcons = (int[]) field.get(null);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("Cannot read tab field " + field.getName(), e);
                }
            }
        }
        if (titles == null) {
            titles = new String[0];
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
