/*
 * Turns binding layouts into binding objects. getLayoutId reads a root view's tag, such as
 * "layout/replace_rule_item_0", and looks up the R.layout id with that field name by reflection.
 * getDataBinder switches on that id and calls the static bind of the matching generated binding
 * class. convertBrIdToString maps a binding-variable id to its name by array index. Each layout id
 * in the switch must appear both in R.layout and as a case; an id with no case gives a null
 * binding.
 */
package android.databinding;

import android.view.View;

import com.alnedex.hmreader.R;

/**
 * Maps each binding layout of the app to its binding class, for DataBindingUtil.
 */
public class DataBinderMapper {

    /** The app's minSdkVersion; ViewDataBinding reads it. */
    public static final int TARGET_MIN_SDK = 19;

    /**
     * The tag must begin with this prefix and end with the suffix below; the text between them is
     * the R.layout field name.
     */
    private static final String LAYOUT_TAG_PREFIX = "layout/";
    private static final String LAYOUT_TAG_SUFFIX = "_0";

    /** BR ids of the binding variables, in the order of their names. */
    private static final String[] BR_NAMES = {"_all", "activity", "dialog", "listener", "presenter"};

    public DataBinderMapper() {
    }

    /** One case per binding layout, keyed by its R.layout id. */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // An id with no case returns null, so the caller must treat null as "not a binding layout
        // of this app".
        switch (layoutId) {
            case R.layout.book_group_detail_activity:
                return com.alnedex.hmreader.databinding.ActivityBookGroupDetailBinding.bind(view, bindingComponent);
            case R.layout.book_group_name_item:
                return com.alnedex.hmreader.databinding.GroupNameItemBinding.bind(view, bindingComponent);
            case R.layout.layout_book_group_menu_dialog:
                return com.alnedex.hmreader.databinding.LayoutBookGroupMenuDialogBinding.bind(view, bindingComponent);
            case R.layout.layout_book_group_detail_move_dialog:
                return com.alnedex.hmreader.databinding.LayoutBookGroupDetailMoveDialogBinding.bind(view, bindingComponent);
            case R.layout.use_clause_dialog:
                return com.alnedex.hmreader.databinding.UseClauseDialogBinding.bind(view, bindingComponent);
            case R.layout.mine_tab_fragment:
                return com.alnedex.hmreader.databinding.MineTabFragmentBinding.bind(view, bindingComponent);
            case R.layout.mine_tab_menu_item:
                return com.alnedex.hmreader.databinding.MineTabMenuItemBinding.bind(view, bindingComponent);
            case R.layout.more_menu_popup_item:
                return com.alnedex.hmreader.databinding.MoreMenuPopupItemBinding.bind(view, bindingComponent);
            case R.layout.tssq_setting_activity:
                return com.alnedex.hmreader.databinding.TssqSettingActivityBinding.bind(view, bindingComponent);
            case R.layout.tssq_about_activity:
                return com.alnedex.hmreader.databinding.TssqAboutActivityBinding.bind(view, bindingComponent);
            case R.layout.tssq_my_voice_list_activity:
                return com.alnedex.hmreader.databinding.TssqMyVoiceListActivityBinding.bind(view, bindingComponent);
            case R.layout.replace_rule_activity:
                return com.alnedex.hmreader.databinding.ReplaceRuleActivityBinding.bind(view, bindingComponent);
            case R.layout.replace_rule_fragment:
                return com.alnedex.hmreader.databinding.ReplaceRuleFragmentBinding.bind(view, bindingComponent);
            case R.layout.replace_rule_item:
                return com.alnedex.hmreader.databinding.ReplaceRuleItemBinding.bind(view, bindingComponent);
            case R.layout.replace_rule_tip_dialog:
                return com.alnedex.hmreader.databinding.ReplaceRuleTipDialogBinding.bind(view, bindingComponent);
            case R.layout.create_replace_rule_dialog:
                return com.alnedex.hmreader.databinding.CreateReplaceRuleDialogBinding.bind(view, bindingComponent);
            default:
                return null;
        }
    }

    /** Layouts with a merge root; the app has none. */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // Always null, so a layout whose root is a merge tag cannot be bound here.
        return null;
    }

    /** The R.layout id of a binding layout's root tag "layout/<name>_0", or 0. */
    public int getLayoutId(String tag) {
        // A null tag or one without the prefix and suffix gives 0, the same result as an unknown
        // layout name.
        if (tag == null || !tag.startsWith(LAYOUT_TAG_PREFIX) || !tag.endsWith(LAYOUT_TAG_SUFFIX)) {
            return 0;
        }
        // For "layout/use_clause_dialog_0", the prefix length is 7 and the suffix length is 2,
        // leaving "use_clause_dialog".
        String name = tag.substring(LAYOUT_TAG_PREFIX.length(), tag.length() - LAYOUT_TAG_SUFFIX.length());
        try {
            // The R.layout fields are static, so getInt takes null as its instance.
            return R.layout.class.getField(name).getInt(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // A name with no matching field ends here and gives 0.
            return 0;
        }
    }

    public String convertBrIdToString(int id) {
        // Ids outside 0 to 4 give null; for example, id 3 gives "listener" and id 5 gives null.
        return id >= 0 && id < BR_NAMES.length ? BR_NAMES[id] : null;
    }
}
