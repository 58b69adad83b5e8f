package com.iflytek.lab.skin;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps which colour resource a view takes for which attribute, so that the views of a screen
 * can be given their colours again (applySkin), e.g. after their colours were changed in code.
 */
public class SkinManager {

    /** The registered attributes of each view, for as long as the view lives. */
    private static final Map<View, Map<String, Integer>> VIEW_ATTRS = new WeakHashMap<>();

    private static final SkinManager INSTANCE = new SkinManager();

    public static SkinManager getInstance() {
        return INSTANCE;
    }

    public static SkinAttrs with(View view) {
        return new SkinAttrs(view);
    }

    /** Sets the registered colours of the view, and of the views inside it when asked. */
    public void applySkin(View view, boolean withChildren) {
        if (view == null) {
            return;
        }
        Map<String, Integer> attrs = VIEW_ATTRS.get(view);
        if (attrs != null) {
            for (Map.Entry<String, Integer> entry : attrs.entrySet()) {
                apply(view, entry.getKey(), entry.getValue());
            }
        }
        if (withChildren && view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applySkin(group.getChildAt(i), true);
            }
        }
    }

    private static void apply(View view, String attr, int resId) {
        Resources resources = view.getResources();
        if ("textColor".equals(attr) && view instanceof TextView) {
            ((TextView) view).setTextColor(resources.getColorStateList(resId));
        } else if ("background".equals(attr)) {
            view.setBackgroundResource(resId);
        }
    }

    /** The colour attributes of one view. */
    public static class SkinAttrs {
        private final View view;

        SkinAttrs(View view) {
            this.view = view;
        }

        /** Registers the resource for the attribute ("textColor" or "background") and applies it. */
        public SkinAttrs setViewAttrs(String attr, int resId) {
            Map<String, Integer> attrs = VIEW_ATTRS.get(view);
            if (attrs == null) {
                attrs = new HashMap<>();
                VIEW_ATTRS.put(view, attrs);
            }
            attrs.put(attr, resId);
            apply(view, attr, resId);
            return this;
        }
    }
}
