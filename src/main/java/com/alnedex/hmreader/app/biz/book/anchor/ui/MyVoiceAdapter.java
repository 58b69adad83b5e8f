/*
 * Shows a mixed list of voice rows in a RecyclerView, where each VoiceItem's mType picks a layout
 * and a holder class. Rows can be a banner, a header, a voice in progress, a finished voice, a
 * record prompt, another kind of voice entry, or an edit form. getItemViewType feeds createHolder,
 * and onBindViewHolder goes through bindHolder to the holder's own bind, which receives the
 * adapter, position, item and current listener. The editing flag and selectedPosition switch one
 * row to the edit layout, and editingName keeps the typed name across rebinds. Row clicks are
 * forwarded to a VoiceActionListener, each guarded by a null check.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.widget.HMToast;
import com.iflytek.lab.widget.SwitchView;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.AppHolder;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VoiceItem;
import com.alnedex.hmreader.app.biz.config.VoiceConfig;
import com.alnedex.hmreader.app.biz.keepvoice.UserVoiceModel;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;
import com.alnedex.hmreader.common.widget.flipper.EnViewFlipper;

import java.util.ArrayList;
import java.util.List;

public class MyVoiceAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference, so removeVoice changes the caller's list as well.
     */
    private List<VoiceItem> voices;
    private Context context;
    private LayoutInflater inflater;
    /**
     * While true, the row at selectedPosition is drawn with edit type 9 instead of its own type.
     */
    private boolean editing = false;
    /**
     * Last text typed in the edit row, written by the name watcher. The edit holder reads it back
     * on rebind so typing survives notifyDataSetChanged.
     */
    private String editingName;
    /**
     * Taken from the AppHolder singleton. MakingViewHolder calls refresh on it every time it
     * binds.
     */
    UserVoiceModel userVoiceModel;

    private VoiceActionListener listener;
    /**
     * Fixed at construction. The new tag shows only when this is true and VoiceConfig.isNewTag
     * also agrees.
     */
    private final boolean newTagEnabled;
    private int selectedPosition;

    public MyVoiceAdapter(Context context, List<VoiceItem> voices, boolean newTagEnabled) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.voices = voices;
        this.userVoiceModel = AppHolder.getInstance().getUserVoiceModel();
        this.newTagEnabled = newTagEnabled;
    }

    /**
     * Acts only when the row at position holds an HMUserVoice. It stores the result of
     * userVoice.copy() and redraws just that row, so a null item or a non-voice row is left
     * untouched.
     */
    public void updateVoice(HMUserVoice userVoice, int position) {
        VoiceItem item = ListUtils.getItem(voices, position);
        if (item != null && item.mData instanceof HMUserVoice) {
            item.mData = userVoice.copy();
            notifyItemChanged(position);
        }
    }

    /**
     * Switches off edit mode and rebinds every row, so the edited row falls back from type 9 to
     * its stored type.
     */
    public void clearEditing() {
        editing = false;
        notifyDataSetChanged();
    }

    public void setListener(VoiceActionListener listener) {
        this.listener = listener;
    }

    /**
     * Out-of-range positions and an empty list are ignored. After removal, edit mode is cleared,
     * because the positions after the removed row shift.
     */
    public void removeVoice(int position) {
        if (!ListUtils.isEmpty(voices) && position >= 0 && position < voices.size()) {
            voices.remove(position);
            clearEditing();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {

        // 9: the edit layout for the item being edited
        if (editing && position == selectedPosition) {
            // Type 9 overrides the stored type only for the selected row while editing.
            return 9;
        }
        return voices.get(position).mType;
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(voices);
    }

    /**
     * A blank icon URL is passed as null. The content description is 试听 followed by the voice
     * name, or 试听 alone when the name is blank; for example, name A gives 试听A.
     */
    private void bindIcon(SimpleDraweeView iconView, HMUserVoice userVoice){
        String iconUrl = userVoice.absoluteIconUrl();
        iconView.setImageURI(StringUtils.isBlank(iconUrl) ? null : iconUrl);
        String name = userVoice.voiceName;
        if(StringUtils.isBlank(name)){
            iconView.setContentDescription("试听");
        } else {
            iconView.setContentDescription("试听" + name);
        }
    }

    /**
     * Maps view types to layouts: 0 banner, 1 and 6 header, 3 voice in progress, 2 and 4 voice
     * item, 5 and 8 record row, 7 TaVoiceViewHolder, 9 edit form.
     */
    public BaseViewHolder createHolder(ViewGroup container, int viewType) {
        BaseViewHolder holder = null;
       if (viewType == 0) {
            View view = inflater.inflate(R.layout.adapter_myvoice_banner, null);
            holder = new BannerViewHolder(view);
        }else if (viewType == 1 || viewType == 6) {
            View view = inflater.inflate(R.layout.adapter_myvoice_header, null);
            holder = new HeaderViewHolder(view);
        } else if (viewType == 3) {
            View view = inflater.inflate(R.layout.adapter_myvoice_item_making, null);
            holder = new MakingViewHolder(view);
        } else if (viewType == 2) {
            View view = inflater.inflate(R.layout.adapter_myvoice_item, null);
            holder = new VoiceViewHolder(view);
        } else if (viewType == 4) {
            View view = inflater.inflate(R.layout.adapter_myvoice_item, null);
            holder = new VoiceViewHolder(view);
        } else if (viewType == 5 || viewType == 8) {
            View view = inflater.inflate(R.layout.adapter_myvoice_item_record, null);
            holder = new RecordViewHolder(view);
        } else if (viewType == 7) {
           View view = inflater.inflate(R.layout.adapter_tavoice_item, null);
           holder = new TaVoiceViewHolder(view);
       } else if (viewType == 9) {
            View view = inflater.inflate(R.layout.adapter_myvoice_item_edit, null);
            holder = new EditViewHolder(view);
        }

        // Any type outside that mapping fails here with IllegalArgumentException instead of
        // binding with a null holder.
        if (null == holder) {
            throw new IllegalArgumentException("类型错误");
        }

        return holder;
    }

    public void bindHolder(BaseViewHolder holder, int position) {
        // The listener is captured at bind time, so setListener affects only rows bound after it
        // is called.
        holder.bind(this, position, voices.get(position), listener);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final BaseViewHolder baseHolder = (BaseViewHolder) holder;
        bindHolder(baseHolder, position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final BaseViewHolder baseHolder = createHolder(parent, viewType);
        return baseHolder;
    }

    /**
     * The position argument in every callback is the one captured when the row was last bound.
     */
    public interface VoiceActionListener {
        void onPlayClick(int position, HMUserVoice userVoice);

        void onWebListenClick(int position, HMUserVoice userVoice);

        void onGiveClick(int position, HMUserVoice userVoice);

        void onHistoryClick(int position, HMUserVoice userVoice);

        void onMoreClick(View moreMenu, int position, HMUserVoice userVoice);

        void onRecordClick();

        void onRecordCancel();

        void onImageClick(int position, HMUserVoice userVoice);

        void onSaveName(int position, HMUserVoice userVoice, String name, String sex, String iconUrl);

        void onCancelEdit(int position, HMUserVoice userVoice);

        void onSpeedUpClick(int position, HMUserVoice userVoice);

        void onShareGuideClose(int position, HMUserVoice userVoice);

        void onBannerClick(OppContent banner);
    }

    /**
     * Binds type 7 rows. The play button sends onPlayClick. The image, its shadow, the web-listen
     * button and the info area all share one handler that sends onWebListenClick. The delete view
     * sends onMoreClick with itself as the menu anchor.
     */
    public static class TaVoiceViewHolder extends BaseViewHolder {
        private SimpleDraweeView anchorImage;
        private SimpleDraweeView anchorImageShadow;
        private View playButton;
        private TextView nameText;
        private View deleteButton;
        private View webListenButton;
        private View infoView;

        public TaVoiceViewHolder(View itemView) {
            super(itemView);
            anchorImage = (SimpleDraweeView) itemView.findViewById(R.id.anchor_image);
            anchorImageShadow= (SimpleDraweeView) itemView.findViewById(R.id.anchor_image_shadow);
            playButton = itemView.findViewById(R.id.anchor_play);
            nameText = (TextView) itemView.findViewById(R.id.anchor_name);
            deleteButton = itemView.findViewById(R.id.anchor_delete);
            webListenButton = itemView.findViewById(R.id.anchor_web_listen);
            infoView = itemView.findViewById(R.id.voice_info_view);
        }

        @Override
        public void bind(MyVoiceAdapter adapter, int position, VoiceItem item, VoiceActionListener listener) {
            // Assumes type 7 items carry an HMUserVoice; any other data would fail this cast.
            final HMUserVoice userVoice = (HMUserVoice) item.mData;

            adapter.bindIcon(anchorImage, userVoice);
            nameText.setText(userVoice.voiceName);

            this.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPlayClick(position, userVoice);
                    }
                }
            });

            View.OnClickListener weblistenListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onWebListenClick(position, userVoice);
                    }
                }
            };
            anchorImage.setOnClickListener(weblistenListener);
            anchorImageShadow.setOnClickListener(weblistenListener);
            webListenButton.setOnClickListener(weblistenListener);
            infoView.setOnClickListener(weblistenListener);

            // findViewById returns null when the layout has no such id, so the delete view is only
            // shown and wired when present.
            if (deleteButton != null) {
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onMoreClick(deleteButton, position, userVoice);
                        }
                    }
                });
            }

        }
    }


    /**
     * Binds types 2 and 4. Type 2 rows are fully opaque and clickable. Type 4 rows are dimmed to
     * half alpha, show the error mark and have their click handlers removed.
     */
    public static class VoiceViewHolder extends BaseViewHolder {

        private SimpleDraweeView anchorImage;
        private SimpleDraweeView anchorImageShadow;
        private View playStatus;
        private TextView nameText;
        private TextView moreMenu;
        private View giveButton;
        private View historyButton;
        private View webListenButton;
        private View newTag;
        private View errorStatus;
        private View arrow;
        private View infoView;
        private TextView auditionText;
        private View shareGuide;
        private View closeShareGuide;

        public VoiceViewHolder(View itemView) {
            super(itemView);
            anchorImage = (SimpleDraweeView) itemView.findViewById(R.id.anchor_image);
            anchorImageShadow= (SimpleDraweeView) itemView.findViewById(R.id.anchor_image_shadow);
            playStatus = itemView.findViewById(R.id.play_status);
            nameText = (TextView) itemView.findViewById(R.id.anchor_name);
            giveButton = itemView.findViewById(R.id.anchor_give);
            historyButton = itemView.findViewById(R.id.get_history);
            webListenButton = itemView.findViewById(R.id.anchor_web_listen);
            newTag = itemView.findViewById(R.id.new_tag);
            errorStatus = itemView.findViewById(R.id.error_status);
            arrow = itemView.findViewById(R.id.arrow);
            infoView = itemView.findViewById(R.id.item_information_view);
            moreMenu = (TextView) itemView.findViewById(R.id.more_menu);
            auditionText = (TextView) itemView.findViewById(R.id.tv_audition);
            shareGuide = itemView.findViewById(R.id.share_guide_layout);
            closeShareGuide = itemView.findViewById(R.id.close_share_guide);
        }

        @Override
        public void bind(MyVoiceAdapter adapter, int position, VoiceItem item, VoiceActionListener listener) {
            final HMUserVoice userVoice = (HMUserVoice) item.mData;

            // The more menu is wired for both types, so even a dimmed row keeps its menu.
            if (moreMenu != null) {
                moreMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onMoreClick(moreMenu, position, userVoice);
                        }
                    }
                });
            }

            adapter.bindIcon(anchorImage, userVoice);
            nameText.setText(userVoice.voiceName);
            // Guide visibility follows item.isShowGuide on every bind.
            if (item.isShowGuide) {
                shareGuide.setVisibility(View.VISIBLE);
            } else {
                shareGuide.setVisibility(View.GONE);
            }

            this.closeShareGuide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the flag on the item itself keeps the guide hidden on later rebinds
                    // of this row.
                    item.isShowGuide = false;
                    shareGuide.setVisibility(View.GONE);
                    if (listener != null) {
                        listener.onShareGuideClose(position, userVoice);
                    }
                    // Rebinds every row after the guide is closed, not just this one.
                    adapter.notifyDataSetChanged();
                }
            });

            // Any type other than 2 lands in the dimmed branch; createHolder only sends types 2
            // and 4 here.
            if (item.mType == 2) {

                itemView.setAlpha(1f);
                auditionText.setVisibility(View.VISIBLE);
                errorStatus.setVisibility(View.GONE);

                // Both conditions are needed: the adapter-wide switch and VoiceConfig.isNewTag for
                // this voice.
                if (adapter.newTagEnabled && VoiceConfig.isNewTag(userVoice)) {
                    newTag.setVisibility(View.VISIBLE);
                } else {
                    newTag.setVisibility(View.GONE);
                }

                this.giveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // mType is read when the click happens, so if the item becomes type 4
                        // after binding, the click is ignored even without a rebind.
                        if (listener != null && item.mType != 4) {
                            listener.onGiveClick(position, userVoice);
                        }
                    }
                });
                this.giveButton.setAlpha(1f);

                this.playStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null && item.mType != 4) {
                            listener.onPlayClick(position, userVoice);
                        }
                    }
                });
                playStatus.setAlpha(1f);

                View.OnClickListener weblistenListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logging.d("MyVoiceAdapter", "weblisten clicked");
                        if (listener != null && item.mType != 4) {
                            Logging.d("MyVoiceAdapter", "weblisten clicked -> callback");
                            listener.onWebListenClick(position, userVoice);
                        }
                    }
                };

                anchorImage.setOnClickListener(weblistenListener);
                anchorImage.setAlpha(1f);

                anchorImageShadow.setOnClickListener(weblistenListener);
                anchorImageShadow.setAlpha(1f);

                webListenButton.setOnClickListener(weblistenListener);
                webListenButton.setAlpha(1f);

                historyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null && item.mType != 4) {
                            listener.onHistoryClick(position, userVoice);
                        }
                    }
                });
                historyButton.setAlpha(1f);

                arrow.setAlpha(1f);
                infoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logging.d("MyVoiceAdapter", "weblisten clicked");
                        if (listener != null && item.mType != 4) {
                            Logging.d("MyVoiceAdapter", "weblisten clicked -> callback");
                            listener.onWebListenClick(position, userVoice);
                        }
                    }
                });

            } else {

                // Holders are recycled, so every view reset in the active branch is set back here,
                // including removing listeners left over from an earlier type 2 bind.
                itemView.setAlpha(0.5f);

                auditionText.setVisibility(View.GONE);
                newTag.setVisibility(View.GONE);
                errorStatus.setVisibility(View.VISIBLE);

                this.giveButton.setOnClickListener(null);
                this.giveButton.setAlpha(0.5f);

                this.playStatus.setOnClickListener(null);
                playStatus.setAlpha(0.5f);

                anchorImage.setOnClickListener(null);
                anchorImage.setAlpha(0.5f);

                anchorImageShadow.setOnClickListener(null);
                anchorImageShadow.setAlpha(0.5f);

                webListenButton.setOnClickListener(null);
                webListenButton.setAlpha(0.5f);

                historyButton.setOnClickListener(null);
                historyButton.setAlpha(0.5f);

                arrow.setAlpha(0.5f);
                infoView.setOnClickListener(null);
            }
        }
    }

    /**
     * Builds the banner pages for a type 0 row once, then leaves the flipper cycling through them.
     */
    public static class BannerViewHolder extends BaseViewHolder {

        private EnViewFlipper flipper;
        private ViewGroup dotsLayout;

        public BannerViewHolder(View itemView) {
            super(itemView);
            flipper = (EnViewFlipper) itemView.findViewById(R.id.banner);
            dotsLayout = (ViewGroup) itemView.findViewById(R.id.banner_dots_layout);
        }

        @Override
        public void bind(MyVoiceAdapter adapter, int position, VoiceItem item, final VoiceActionListener listener) {

            // A flipper that already has pages is left as is, so rebinding does not add duplicate
            // pages.
            if (flipper.getChildCount() > 0) {
                return;
            }

            // Type 0 rows must carry a List<OppContent>. The unchecked cast fails only when an
            // element is used.
            List<OppContent> contents = (List<OppContent>) item.mData;

            List<String> urls = new ArrayList<>();
            int i = 0;
            for (final OppContent content : contents) {

                String url = content.activity.absoluteCoverUrl();
                urls.add(url);
                View view = adapter.inflater.inflate(R.layout.adapter_myvoice_banner_content, null);
                SimpleDraweeView image = (SimpleDraweeView) view.findViewById(R.id.banner_image);
                image.setImageURI(url);
                // One page per content, in list order. Each image click passes that page's content
                // to onBannerClick.
                flipper.addView(view);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onBannerClick(content);
                        }
                    }
                });
                i++;
            }
            // Flipping starts only after all pages are added.
            flipper.startFlipping();
        }
    }

    /**
     * Binds types 1 and 6. The title is always set, and the subtitle row is hidden when blank.
     */
    public static class HeaderViewHolder extends BaseViewHolder {

        private TextView titleText;
        private TextView subtitleText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.list_header);
            subtitleText = (TextView) itemView.findViewById(R.id.list_subheader);
        }

        @Override
        public void bind(MyVoiceAdapter adapter, int position, VoiceItem item, VoiceActionListener listener) {
            VoiceItem.VoiceHeader header = (VoiceItem.VoiceHeader) item.mData;

            titleText.setText(header.mTitle);
            if (StringUtils.isBlank(header.mSubTitle)) {
                subtitleText.setVisibility(View.GONE);
            } else {
                subtitleText.setVisibility(View.VISIBLE);
                subtitleText.setText(header.mSubTitle);
            }

        }

    }

    /**
     * Binds type 3 rows, showing a voice that is still being made, with its progress percent and
     * remaining time.
     */
    public static class MakingViewHolder extends BaseViewHolder {

        private SimpleDraweeView anchorImage;
        private TextView nameText;
        private TextView percentText;
        private TextView remainTimeText;
        private SwitchView notificationSwitch;
        private View speedUpButton;

        public MakingViewHolder(View itemView) {
            super(itemView);
            anchorImage = (SimpleDraweeView) itemView.findViewById(R.id.anchor_image);
            percentText = (TextView) itemView.findViewById(R.id.voice_percent);
            remainTimeText = (TextView) itemView.findViewById(R.id.anchor_remain_time);
            speedUpButton = itemView.findViewById(R.id.anchor_speed_up);
            nameText = (TextView) itemView.findViewById(R.id.anchor_name);
            notificationSwitch = (SwitchView) itemView.findViewById(R.id.switch_notification);
        }

        @Override
        public void bind(MyVoiceAdapter adapter, int position, VoiceItem item, VoiceActionListener listener) {
            final HMUserVoice userVoice = (HMUserVoice) item.mData;

            adapter.bindIcon(anchorImage, userVoice);
            // The icon is drawn at 0.8 alpha.
            anchorImage.setAlpha(0.8f);

            nameText.setText(userVoice.voiceName);

            // A null percent shows 0%; for example, percent 35 shows 35%.
            String percent = userVoice.percent != null ? String.valueOf(userVoice.percent) : "0";
            percentText.setText(percent + "%");

            // A null remainTime falls back to the text 10.
            String remainTime = userVoice.remainTime != null ? String.valueOf(userVoice.remainTime) : "10";
            remainTimeText.setText(remainTime);

            // Runs on every bind, including rebinds caused by notifyDataSetChanged.
            adapter.userVoiceModel.refresh(userVoice);

            // The notification switch is always hidden when the layout has one.
            if (notificationSwitch != null) {
                notificationSwitch.setVisibility(View.GONE);
            }

            this.speedUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSpeedUpClick(position, userVoice);
                    }
                }
            });

        }
    }

    /**
     * Binds types 5 and 8. Tapping the whole row sends onRecordClick for 5 and onRecordCancel for
     * 8, and does nothing for any other type.
     */
    public static class RecordViewHolder extends BaseViewHolder {

        private TextView titleText;
        private TextView hintText;

        public RecordViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.item_title);
            hintText = (TextView) itemView.findViewById(R.id.item_hint);
        }

        @Override
        public void bind(MyVoiceAdapter adapter, int position, final VoiceItem item, final VoiceActionListener listener) {
            VoiceItem.VoiceHeader header = (VoiceItem.VoiceHeader) item.mData;

            this.titleText.setText(header.mTitle);
            if (StringUtils.isBlank(header.mSubTitle)) {
                hintText.setVisibility(View.GONE);
            } else {
                hintText.setText(header.mSubTitle);
                hintText.setVisibility(View.VISIBLE);
            }

            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        if (item.mType == 5) {
                            listener.onRecordClick();
                        } else if (item.mType == 8) {
                            listener.onRecordCancel();
                        }
                    }
                }
            });
        }
    }

    /**
     * Binds the type 9 edit form, which shows the voice icon, a name field, and finish and cancel
     * buttons.
     */
    public static class EditViewHolder extends BaseViewHolder {

        private SimpleDraweeView anchorImage;
        private View selectImage;
        private EditText nameEdit;
        private TextView finishButton;
        private TextView cancelButton;
        private TextWatcher nameWatcher;

        public EditViewHolder(View itemView) {
            super(itemView);
            anchorImage = (SimpleDraweeView) itemView.findViewById(R.id.anchor_image);
            selectImage = itemView.findViewById(R.id.select_image);
            nameEdit = (EditText) itemView.findViewById(R.id.anchor_name);
            finishButton = (TextView) itemView.findViewById(R.id.edit_finish);
            cancelButton = (TextView) itemView.findViewById(R.id.cancel_edit);
        }

        @Override
        public void bind(final MyVoiceAdapter adapter, final int position, VoiceItem item, final VoiceActionListener listener) {
            final HMUserVoice userVoice = (HMUserVoice) item.mData;

            adapter.bindIcon(anchorImage, userVoice);

            this.anchorImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (IflyHelper.isDebug()) {
                        HMToast.show(adapter.context, "DEBUG: 编辑头像,暂不实现");
                    }
                    if (listener != null) {
                        listener.onImageClick(position, userVoice);
                    }
                }
            });

            // Holders are reused, so the previous watcher is removed before a new one is added.
            // Otherwise watchers would pile up and each keystroke would run all of them.
            if (nameWatcher != null) {
                this.nameEdit.removeTextChangedListener(nameWatcher);
            }
            nameWatcher = new TextWatcher() {
                private CharSequence previousText;
                private int selectionStart;
                private int selectionEnd;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Keeps the text as it was before the change, for the length check in
                    // afterTextChanged.
                    this.previousText = s;
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    selectionStart = nameEdit.getSelectionStart();
                    selectionEnd = nameEdit.getSelectionEnd();
                    Logging.d("zhiwen ", "zhiwen myvoiceadapter" + selectionStart + ", s: " +s.toString());
                    // When the text before the change was longer than 10 characters, a toast is
                    // shown. The character before the cursor is then deleted and the cursor is put
                    // back at its saved start.
                    if (previousText.length() > 10) {
                        HMToast.show(adapter.context, "最多输入10个字");
                        s.delete(selectionStart - 1, selectionEnd);
                        int tempSelection = selectionStart;
                        nameEdit.setText(s);
                        nameEdit.setSelection(tempSelection);
                    }
                    // Every change, including ones made by setText during bind, is copied to the
                    // adapter so a rebind can restore it.
                    adapter.editingName = s.toString();
                }
            };
            // The watcher is attached before the setText calls below. On a first bind with no
            // pending name, setText(voiceName) fires afterTextChanged and sets editingName to
            // voiceName.
            this.nameEdit.addTextChangedListener(nameWatcher);

            // A pending typed name takes precedence over the stored voice name.
            if(StringUtils.isNotBlank(adapter.editingName)){
                nameEdit.setText(adapter.editingName);
            }else{
                nameEdit.setText(userVoice.voiceName);
            }


            finishButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty name and a name equal to the current one each show a toast and
                    // stop. Otherwise onSaveName gets the new name, the voice's sex as a string
                    // and its existing icon URL. This path does not call clearEditing.
                    final String newName = nameEdit.getText().toString();
                    if (StringUtils.isEmpty(newName)) {
                        HMToast.show(adapter.context, "主播名称不能为空");
                    } else if (userVoice.voiceName.equals(newName)) {
                        HMToast.show(adapter.context, "主播名称未修改");
                    } else {
                        if (listener != null) {
                            listener.onSaveName(position, userVoice, newName, String.valueOf(userVoice.sex), userVoice.iconUrl);
                        }
                    }
                }
            });

            // Cancel notifies the listener first, then leaves edit mode and rebinds all rows.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCancelEdit(position, userVoice);
                    }
                    adapter.clearEditing();
                }
            });
        }
    }

    /**
     * Nested holders receive the adapter so they can reach its private members, such as bindIcon,
     * inflater, context, newTagEnabled, userVoiceModel and editingName, which enclosed classes are
     * allowed to use.
     */
    public static abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(MyVoiceAdapter adapter, int position, VoiceItem item, VoiceActionListener listener);
    }

}
