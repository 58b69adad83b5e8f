/*
 * Backs the bookshelf grid: each ShelfInfo in the caller's list becomes one cell. The nested
 * ViewHolder switches on the item's showType to lay out the cell as a book, local or web book, a
 * group of up to four covers, an activity, a native ad or the "add" cell. Adapter state is read
 * during every bind: edit mode, the selected set, the reading book and chapter, and one pending
 * animation position. Most mutators call notifyDataSetChanged, while refreshItem rebinds a single
 * visible cell. Covers load through Fresco controllers and ad images through Glide, and selection
 * changes reach the ShelfDeleteListener as a count.
 */
package com.alnedex.hmreader.app.biz.shelf.ui;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.streamplayer.utility.StringUtil;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.ad.kuyin.bean.GdtNativeAd;
import com.alnedex.hmreader.app.ad.kuyin.bean.INativeAd;
import com.alnedex.hmreader.app.ad.view.GdtAdContainer;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.common.cover.BookCoverUrls;
import com.alnedex.hmreader.app.biz.oppact.domain.OppAct;
import com.alnedex.hmreader.app.biz.shelf.domain.BookGroup;
import com.alnedex.hmreader.app.biz.shelf.domain.ShelfInfo;
import com.alnedex.hmreader.app.biz.shelf.listener.ShelfDeleteListener;
import com.alnedex.hmreader.app.biz.shelf.stat.ShelfStatistics;
import com.alnedex.hmreader.common.ScreenUtil;
import com.alnedex.hmreader.common.file.BookCoverFiles;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ShelfAdapter extends BaseAdapter {

	/**
	 * The list passed to the constructor is kept by reference, so removeSelectedItems edits the
	 * caller's list and getShelfInfos hands the same object back.
	 */
	private List<ShelfInfo> shelfInfos;
	private boolean editMode = false;
	/**
	 * Membership is decided by ShelfInfo's equals and hashCode; bind, selectAll and the click
	 * listeners all toggle entries in this one set.
	 */
	private Set<ShelfInfo> selectedItems = new HashSet<ShelfInfo>();
	private LayoutInflater inflater;
	private Context context;
	private ShelfDeleteListener deleteListener;
	private Uri defaultBookCoverUri, placeholderUri;
	/**
	 * Static, so the first adapter reads the size from ScreenUtil and later adapters reuse it;
	 * loadLocalCover resizes local covers to this width and height.
	 */
	private static int coverWidth;
	private static int coverHeight;
	/**
	 * Not assigned anywhere in this class, so requests from loadOppActCover carry these null
	 * resize options, unlike those from loadLocalCover.
	 */
	private ResizeOptions decodeOptions = null;
	/**
	 * Written by the controller listener in loadOppActCover: true after a final image is set,
	 * false after a failure. A single flag is shared by every cell.
	 */
	private boolean imageLoaded;
	private GridView gridView;
	/**
	 * -1 means nothing is pending. positionOfBook sets it, and the next bind of that position
	 * plays the scale animation once and resets it.
	 */
	private int pendingAnimPosition = -1;
    private Drawable listenTagIcon;

	/**
	 * The context is kept for inflating cells, loading drawables and animations, and Glide. The
	 * grid is kept so refreshItem can find on-screen cells.
	 */
	public ShelfAdapter(GridView gridView, Context context, List<ShelfInfo> shelfInfos, ShelfDeleteListener deleteListener) {
		this.shelfInfos = shelfInfos;
		this.gridView = gridView;
		this.context = context;
		// The covers are Fresco views; Fresco starts before the first one is made. The build ships none of
		// Fresco's native libraries, so its pipeline runs on Java memory and decoders.
		if (!Fresco.hasBeenInitialized()) {
			Fresco.initialize(context.getApplicationContext(), ImagePipelineConfig.newBuilder(context.getApplicationContext())
					.experiment().setNativeCodeDisabled(true).build());
		}
		inflater = LayoutInflater.from(this.context);
        listenTagIcon = ContextCompat.getDrawable(context, R.drawable.ic_tag_listen);
		this.deleteListener = deleteListener;
		defaultBookCoverUri = Uri.parse("res://" + IflyHelper.getPackageName() + "/2130837908");
		placeholderUri = Uri.parse("res://" + IflyHelper.getPackageName() + "/2130838418");
		// The check runs only while the static value is still zero or less, so only the first
		// construction queries the screen.
		if (coverWidth <= 0) {
			coverWidth = ScreenUtil.getCoverWidth();
		}
		if (coverHeight <= 0) {
			coverHeight = ScreenUtil.getCoverHeight();
		}
	}
	
	/**
	 * Rebinds one cell without notifying the whole grid. It returns silently when there is no
	 * grid, when the index is out of range, or when the cell is off screen; off-screen cells are
	 * bound again by getView when they reappear.
	 */
	public void refreshItem(int index) {
		if (gridView == null || index < 0 || index >= ListUtils.size(shelfInfos)) {
			return;
		}
		int childCount = gridView.getChildCount();
		View view = null;
		for (int i = 0; i < childCount; i ++) {
			View child = gridView.getChildAt(i);
			if(child == null)
				continue;
			// The tag holds the adapter position written by getView, not the child index. Once the
			// grid scrolls the two differ: with first visible position 8, child 0 carries tag 8.
			Object pos = child.getTag(R.id.grid_item);
			if(pos == null || !(pos instanceof Integer))
				continue;
			if((Integer)pos == index){
				view = child;
				break;
			}
		}
		if (view == null) {
			return;
		}
		ViewHolder viewHolder = (ViewHolder)view.getTag();
		if (viewHolder == null) {
			return;
		}
		viewHolder.bind(this, index, shelfInfos.get(index));		
	}
	
	public List<ShelfInfo> getShelfInfos() {
		return shelfInfos;
	}
	
	public void clearSelection() {
		selectedItems.clear();
		notifyDataSetChanged();
	}
	
	public int getSelectedCount() {
		return selectedItems.size();
	}

	/**
	 * Adds every item, then drops plus and group entries before reporting. For [plus, group,
	 * bookA, bookB], the listener receives 2.
	 */
	public void selectAll() {
		editMode = true;
		selectedItems.addAll(shelfInfos);
		//“添加”项和书籍分组不参与全选
		if (ListUtils.isNotEmpty(shelfInfos)) {
			for (ShelfInfo shelfInfo : shelfInfos) {
				if (shelfInfo.showType == ShelfInfo.TYPE_PLUS || shelfInfo.showType == ShelfInfo.TYPE_BOOK_GROUP) {
					selectedItems.remove(shelfInfo);
				}
			}
		}
		if (deleteListener != null) {
			deleteListener.onDeleteNum(selectedItems.size());
		}
		notifyDataSetChanged();
	}

	/**
	 * Edit mode stays on, so the checkboxes remain visible but unchecked, and the listener is told
	 * 0.
	 */
	public void deselectAll() {
		editMode = true;
		selectedItems.clear();
		if (deleteListener != null) {
			deleteListener.onDeleteNum(0);
		}
		notifyDataSetChanged();
	}

	/**
	 * bindBook shows the update tag when a book's id equals readingBookId and its
	 * readTextChapterId is below readingChapterId. setReadingBookId does not redraw, so call it
	 * before setReadingChapterId, which does.
	 */
	private String readingBookId;
	private int readingChapterId;

	public void setReadingBookId(String readingBookId) {
		this.readingBookId = readingBookId;
	}

	public String getReadingBookId() {
		return readingBookId;
	}

	private void setPendingAnimPosition(int position) {
		pendingAnimPosition = position;
	}

	/**
	 * Linear search returning the first match. It also marks that position for the one-shot scale
	 * animation. bookId must be non-null because equals is called on it.
	 */
	public int positionOfBook(String bookId) {
		for (int i = 0; i < shelfInfos.size(); i++) {
			IBook book = shelfInfos.get(i).book;
			if (book != null && bookId.equals(book.getBookId())) {
				setPendingAnimPosition(i);
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * The selection is kept, so entering edit mode with items still selected reports their count.
	 * Leaving edit mode reports nothing.
	 */
	public void setEditMode(boolean isEdit){
		this.editMode = isEdit;
		this.notifyDataSetChanged();
		if (isEdit) {
			if (deleteListener != null) {
				deleteListener.onDeleteNum(selectedItems.size());
			}
		}
	}
	
	/**
	 * Replaces the whole selection with one item and enters edit mode. position must be a valid
	 * index, since shelfInfos.get throws otherwise.
	 */
	public void selectItem(int position){
		selectedItems.clear();
		selectedItems.add(shelfInfos.get(position));
		if (deleteListener != null) {
			deleteListener.onDeleteNum(1);
		}
		editMode = true;
		notifyDataSetChanged();
	}
	
	/**
	 * Unlike setEditMode(true), this empties the selection and does not call the delete listener.
	 */
	public void enterEditMode() {
		selectedItems.clear();
		editMode = true;
		notifyDataSetChanged();
	}
	
	public void exitEditMode() {
		editMode = false;
		selectedItems.clear();
		notifyDataSetChanged();
	}
	
	public boolean isEditMode() {
		return editMode;
	}
	
	public Set<ShelfInfo> getSelectedItems() {
		return this.selectedItems;
	}
	
	/**
	 * Each selected item is removed from the shared list, but selectedItems keeps its entries
	 * until clearSelection or exitEditMode empties it. Pass fresh as false to defer the redraw to
	 * a later notify.
	 */
	public void removeSelectedItems(boolean fresh) {
		for (ShelfInfo info : selectedItems) {
			shelfInfos.remove(info);
		}
		if (fresh) {
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return ListUtils.size(shelfInfos);
	}

	@Override
	public Object getItem(int position) {
		return ListUtils.getItem(shelfInfos, position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so ids shift whenever items are removed.
		return position;
	}

	/**
	 * A new cell stores its holder as its plain tag. The position is written under grid_item on
	 * every call because a recycled view moves to other positions, and refreshItem depends on that
	 * key.
	 */
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_shelf_item, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		view.setTag(R.id.grid_item, position);
		holder.bind(this, position, shelfInfos.get(position));
		return view;
	}

	public void setReadingChapterId(int chapterId) {
		this.readingChapterId = chapterId;
        notifyDataSetChanged();
	}

    /**
     * A null readingBookId makes the id comparison in bindBook false for every book, so no update
     * tag comes from reading progress.
     */
    public void clearReadingProgress() {
        this.readingBookId = null;
        this.readingChapterId = 0;
        notifyDataSetChanged();
    }
	
	/**
	 * Static, so it holds no adapter reference; each bind receives the adapter and reads its state
	 * directly. Views are looked up once per inflated cell.
	 */
	private static class ViewHolder {
		
		public View shelfLayout;
        public ImageView backgroundImage, adImage;
		public TextView nameText, activityIcon, localBookNameText;
		public CheckBox deleteCheckBox;
		public SimpleDraweeView coverImage;
		public View coverLayout, fromTag, bookGroupLayout;
		public ImageView listenTag, updateTag, offShelfTag, localBookTypeIcon;
		public RelativeLayout localBookLayout;
		/**
		 * Four slots, matching group0 to group3 and group_tv0 to group_tv3; bindBookGroup fills
		 * exactly these four.
		 */
		public SimpleDraweeView[] coverImages=new SimpleDraweeView[4];
		public TextView[]groupTitles=new TextView[4];
		public GdtAdContainer adContainer;
		
		public ViewHolder(View layout) {
			
			shelfLayout = layout.findViewById(R.id.shelf_layout);
			
            backgroundImage = (ImageView) layout.findViewById(R.id.bg);
            nameText = (TextView) layout.findViewById(R.id.book_name);
			activityIcon = (TextView) layout.findViewById(R.id.isShowRecommend);
			coverImage = (SimpleDraweeView) layout.findViewById(R.id.msgImage);
			listenTag = (ImageView) layout.findViewById(R.id.listen_tag);
			updateTag = (ImageView) layout.findViewById(R.id.update_tag);
			offShelfTag = (ImageView) layout.findViewById(R.id.off_shelf_tag);
			coverLayout = layout.findViewById(R.id.book_cover_image_layout);
			deleteCheckBox = (CheckBox) layout.findViewById(R.id.delete_select);
			
			localBookNameText = (TextView) layout.findViewById(R.id.local_book_name);
			localBookTypeIcon = (ImageView) layout.findViewById(R.id.local_book_type);
			localBookLayout = (RelativeLayout) layout.findViewById(R.id.local_book_layout);

			fromTag = layout.findViewById(R.id.from_tag);

			bookGroupLayout = layout.findViewById(R.id.bookgroup);
			coverImages[0] = (SimpleDraweeView) layout.findViewById(R.id.group0);
			coverImages[1] = (SimpleDraweeView) layout.findViewById(R.id.group1);
			coverImages[2] = (SimpleDraweeView) layout.findViewById(R.id.group2);
			coverImages[3] = (SimpleDraweeView) layout.findViewById(R.id.group3);
			//title
			groupTitles[0] = (TextView) layout.findViewById(R.id.group_tv0);
			groupTitles[1] = (TextView) layout.findViewById(R.id.group_tv1);
			groupTitles[2] = (TextView) layout.findViewById(R.id.group_tv2);
			groupTitles[3] = (TextView) layout.findViewById(R.id.group_tv3);

			adContainer = (GdtAdContainer) layout.findViewById(R.id.ad_container);
			adImage = (ImageView) layout.findViewById(R.id.ad_iv);
		}
		
        /**
         * Recycled cells keep whatever state the previous item left, so this resets every view
         * another type might have shown before drawing the add cell.
         */
        private void showAddBookItem(ShelfAdapter adapter) {
			adContainer.setVisibility(View.GONE);
            bookGroupLayout.setVisibility(View.GONE);
            coverLayout.setVisibility(View.VISIBLE);
            coverLayout.setContentDescription("增加一本书");
            activityIcon.setVisibility(View.GONE);
            listenTag.setVisibility(View.GONE);
            updateTag.setVisibility(View.INVISIBLE);
            offShelfTag.setVisibility(View.GONE);
            deleteCheckBox.setVisibility(View.GONE);
            localBookNameText.setVisibility(View.GONE);
            localBookTypeIcon.setVisibility(View.GONE);
            localBookLayout.setVisibility(View.GONE);
            coverImage.setImageURI(adapter.placeholderUri);
            coverImage.setBackgroundResource(0);
            coverImage.setTag(R.id.grid_item_image_uri, null);
            backgroundImage.setVisibility(View.INVISIBLE);
            nameText.setText("");
            shelfLayout.setClickable(false);
			fromTag.setVisibility(View.GONE);
        }

		/**
		 * A null info skips all layout work but still runs the animation check. Each bind method
		 * sets the visibility of the views it shares with other types, because a recycled cell
		 * keeps the previous type's state.
		 */
		void bind(final ShelfAdapter adapter, final int position, final ShelfInfo info) {
			if (info != null) {
				backgroundImage.setVisibility(View.VISIBLE);
				//设置显示
				switch (info.showType) {
					
					// 运营活动
					case ShelfInfo.TYPE_OPP: {
						bindActivity(info, adapter);
						break;
					}

					// 书籍
					case ShelfInfo.TYPE_BOOK: {
						bindBook(info, adapter);
						break;
					}

					// “添加”项
					case ShelfInfo.TYPE_PLUS: {
						showAddBookItem(adapter);
						// Returning here skips both the edit-mode checkbox step and the animation
						// check, so the add cell never shows a checkbox and never plays the scale
						// animation.
						return;
					}
					
					// 本地书
					case ShelfInfo.TYPE_LOCAL_BOOK: {
						bindLocalBook(info, adapter);
						break;
					}
					
					// 网络书
					case ShelfInfo.TYPE_WEB_BOOK: {
						bindWebBook(info, adapter);
						break;
					}
					
					// 书籍分组
					case ShelfInfo.TYPE_BOOK_GROUP: {
						bindBookGroup(info, adapter);
						break;
					}

					// 原生广告
					case ShelfInfo.TYPE_GDT_AD: {
						bindNativeAd(info, adapter);
						break;
					}
					
					default: {
						break;
					}
				}
				
				//设置监听
				if (adapter.editMode && (info.canRenameOrGroup() || info.showType == ShelfInfo.TYPE_OPP)) {
					final boolean selected = adapter.selectedItems.contains(info);
					deleteCheckBox.setVisibility(View.VISIBLE);
					deleteCheckBox.setChecked(selected);
					shelfLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (adapter.selectedItems.contains(info)) {
								adapter.selectedItems.remove(info);	
							} else {
								adapter.selectedItems.add(info);
							}
							if(adapter.deleteListener != null){
								adapter.deleteListener.onDeleteNum(adapter.getSelectedCount());
							}
							adapter.refreshItem(position);						
						}
					});
					deleteCheckBox.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (adapter.selectedItems.contains(info)) {
								adapter.selectedItems.remove(info);
							} else {
								adapter.selectedItems.add(info);
							}
							if (adapter.deleteListener != null) {
								adapter.deleteListener.onDeleteNum(adapter.getSelectedCount());
							}
							adapter.refreshItem(position);
						}
					});
				} else {
					deleteCheckBox.setVisibility(View.GONE);
					shelfLayout.setClickable(false);
				}
			}

			// One-shot: for example, after positionOfBook returns 5, the next bind of position 5
			// scales coverLayout and resets the pending value to -1, so later rebinds do not
			// replay the animation.
			if (position == adapter.pendingAnimPosition) {
				Animation scaleAnim = AnimationUtils.loadAnimation(
						adapter.context, R.anim.book_shelf_scale_animation);
				coverLayout.startAnimation(scaleAnim);
				adapter.clearPendingAnimPosition();
			}
		}

		/**
		 * Shows the ad container and hides the book-only views. When the ad is a GdtNativeAd, it
		 * is bound to the container with adImage as its clickable view. The title is set only when
		 * it is non-null, and the content image is loaded into adImage with a center crop.
		 */
		private void bindNativeAd(ShelfInfo info, ShelfAdapter adapter) {
			bookGroupLayout.setVisibility(View.GONE);
			coverLayout.setVisibility(View.VISIBLE);
			adContainer.setVisibility(View.VISIBLE);

			listenTag.setVisibility(View.GONE);
			updateTag.setVisibility(View.GONE);
			offShelfTag.setVisibility(View.GONE);

			localBookNameText.setVisibility(View.GONE);
			localBookTypeIcon.setVisibility(View.GONE);
			localBookLayout.setVisibility(View.GONE);
			fromTag.setVisibility(View.GONE);

			activityIcon.setVisibility(View.GONE);

			final INativeAd nativeAd = info.nativeAd;
			if (nativeAd == null) {
				return;
			}
			if (nativeAd instanceof GdtNativeAd) {
				List<View> clicableViews = new ArrayList<>();
				clicableViews.add(adImage);
				((GdtNativeAd)nativeAd).bindAdToView(adapter.context, adContainer, clicableViews);
			}

			if (nativeAd.getAdTitle() != null) {
				nameText.setText(nativeAd.getAdTitle());
			}

			com.bumptech.glide.request.RequestOptions options = com.bumptech.glide.request.RequestOptions.centerCropTransform();
			com.bumptech.glide.Glide.with(adapter.context).load(nativeAd.getContentImg()).apply(options).into(adImage);
		}

		/**
		 * Passing the activity, unlike the book binders, makes loadOppActCover report an ad-show
		 * statistic for it.
		 */
		private void bindActivity(ShelfInfo info, ShelfAdapter adapter) {
			adContainer.setVisibility(View.GONE);

			bookGroupLayout.setVisibility(View.GONE);
            
            coverLayout.setVisibility(View.VISIBLE);
            
			final OppAct activity = info.oppContent.activity;
			if (activity != null) {
				listenTag.setVisibility(View.GONE);
				updateTag.setVisibility(View.GONE);
				offShelfTag.setVisibility(View.GONE);
				localBookNameText.setVisibility(View.GONE);
				localBookTypeIcon.setVisibility(View.GONE);
				localBookLayout.setVisibility(View.GONE);
				if (activity.title != null) {
					nameText.setText(activity.title);
				}
				adapter.loadOppActCover(activity, BookCoverUrls.getCoverUrl(coverImage, activity), coverImage);
				// bindLocalBook compares this tag with the epub cover file to skip reloads.
				// Clearing it whenever another image goes into the view forces an epub item to
				// load again after its cell has been recycled.
				coverImage.setTag(R.id.grid_item_image_uri, null);
				if (activity.isShowIcon) {
					activityIcon.setVisibility(View.VISIBLE);
				} else {
					activityIcon.setVisibility(View.GONE);
				}
			}
			fromTag.setVisibility(View.GONE);
		}

		private void bindBook(ShelfInfo info, ShelfAdapter adapter) {
			adContainer.setVisibility(View.GONE);

			bookGroupLayout.setVisibility(View.GONE);

            
            coverLayout.setVisibility(View.VISIBLE);
            
			// The cast assumes TYPE_BOOK items always carry a Book.
			final Book book = (Book) info.book;
			int readType = book.getReadType();
			// Audio and TTS books get the listen tag. The updateListenTag call that follows can
			// force it visible and swap in the animated icon, but never hides it.
			if (readType == Book.BOOK_READ_TYPE_AUDIO || readType == Book.BOOK_READ_TYPE_TTS) {
				listenTag.setVisibility(View.VISIBLE);
			} else {
				listenTag.setVisibility(View.GONE);
			}
			updateListenTag(adapter, book.getBookId());
			// Example: readingBookId "b1" and readingChapterId 12, with book b1 at
			// readTextChapterId 10, gives a visible tag. INVISIBLE keeps the tag's space in the
			// layout.
			if (book.getUpdateStatus() || (book.bookId.equals(adapter.readingBookId) && book.readTextChapterId < adapter.readingChapterId)) {
			    updateTag.setVisibility(View.VISIBLE);
			} else {
				updateTag.setVisibility(View.INVISIBLE);
			}
			if (book.isOffTheShelf()) {
			    offShelfTag.setVisibility(View.VISIBLE);
			} else {
				offShelfTag.setVisibility(View.GONE);
			}
			
			activityIcon.setVisibility(View.GONE);
			localBookNameText.setVisibility(View.GONE);
			localBookTypeIcon.setVisibility(View.GONE);
			localBookLayout.setVisibility(View.GONE);

			nameText.setText(book.getName());
			adapter.loadOppActCover(null, BookCoverUrls.getCoverUrl(coverImage, book), coverImage);
			coverImage.setTag(R.id.grid_item_image_uri, null);
			fromTag.setVisibility(View.GONE);
		}
		
		private void bindLocalBook(ShelfInfo info, ShelfAdapter adapter) {
			adContainer.setVisibility(View.GONE);

			bookGroupLayout.setVisibility(View.GONE);
            
            coverLayout.setVisibility(View.VISIBLE);
            
			// The cast assumes TYPE_LOCAL_BOOK items carry a LocalBook. The title goes into both
			// the caption and the overlay text, and the overlay is shown only when the default
			// cover is used.
			final LocalBook book = (LocalBook) info.book;
			final String name = book.name;
			final int type = book.type;
			nameText.setText(name);
			localBookNameText.setText(name);
			File coverFile = null;
			// txt
			if (type == 2) {
				localBookLayout.setVisibility(View.VISIBLE);
				localBookNameText.setVisibility(View.VISIBLE);
				coverImage.setImageURI(adapter.defaultBookCoverUri);
				coverImage.setTag(R.id.grid_item_image_uri, null);
				localBookTypeIcon.setVisibility(View.VISIBLE);
				localBookTypeIcon.setImageResource(R.mipmap.book_type_txt);
			// epub
			} else if (type == 4){
				if (info.mLocakBookImageFile == null) {
				    //缓存封面文件，避免重复获取
					coverFile = BookCoverFiles.getEpubCoverFile(book.getPath());
					info.mLocakBookImageFile = coverFile;
				} else {
					coverFile = info.mLocakBookImageFile;
				}
				//增加判断避免多次加载同一张图
				if(coverImage.getTag(R.id.grid_item_image_uri) != coverFile) {
					coverImage.setTag(R.id.grid_item_image_uri, coverFile);
					// coverFile is assumed non-null here, since exists() is called on it directly.
					if (coverFile.exists()) {
						localBookLayout.setVisibility(View.GONE);
						localBookNameText.setVisibility(View.GONE);
						localBookTypeIcon.setVisibility(View.GONE);
						adapter.loadLocalCover(coverFile, coverImage);
					} else {
						localBookLayout.setVisibility(View.VISIBLE);
						localBookNameText.setVisibility(View.VISIBLE);
						coverImage.setImageURI(adapter.defaultBookCoverUri);
						localBookTypeIcon.setVisibility(View.VISIBLE);
						localBookTypeIcon.setImageResource(R.mipmap.book_type_epub);
					}
				}
			}
			// Local and web books take their read type from their progress object rather than from
			// the book.
			int readType = book.progress.getReadType();
			if (readType == Book.BOOK_READ_TYPE_AUDIO || readType == Book.BOOK_READ_TYPE_TTS) {
				listenTag.setVisibility(View.VISIBLE);
			} else {
				listenTag.setVisibility(View.GONE);
			}
			updateListenTag(adapter, book.getBookId());
			activityIcon.setVisibility(View.GONE);
			updateTag.setVisibility(View.INVISIBLE);
			offShelfTag.setVisibility(View.GONE);
			// This hiding is provisional. bind's edit-mode step runs after the type binder and
			// shows the checkbox again when the item can be renamed or grouped.
			deleteCheckBox.setVisibility(View.GONE);
            backgroundImage.setVisibility(View.VISIBLE);
			fromTag.setVisibility(View.GONE);
		}
		
		private void bindWebBook(ShelfInfo info, ShelfAdapter adapter) {
			adContainer.setVisibility(View.GONE);

			bookGroupLayout.setVisibility(View.GONE);
            
            coverLayout.setVisibility(View.VISIBLE);
            
			final WebBook book = (WebBook) info.book;
			final String name = book.name;
			nameText.setText(name);
			localBookLayout.setVisibility(View.VISIBLE);
			localBookTypeIcon.setVisibility(View.VISIBLE);
			localBookTypeIcon.setImageResource(R.mipmap.book_type_web);
			// Only http and https covers go to Fresco. An empty cover, or one with any other
			// scheme, gets the default image with the title drawn over it.
			if (StringUtil.isNotEmpty(book.cover)
					&& (book.cover.startsWith("http://") || book.cover.startsWith("https://"))) {
				adapter.loadOppActCover(null, BookCoverUrls.getCoverUrl(coverImage, book), coverImage);
				localBookNameText.setVisibility(View.GONE);
			} else {
				coverImage.setImageURI(adapter.defaultBookCoverUri);
				coverImage.setTag(R.id.grid_item_image_uri, null);
                localBookNameText.setVisibility(View.VISIBLE);
                localBookNameText.setText(name);
			}
			int readType = book.progress.getReadType();
			if (readType == Book.BOOK_READ_TYPE_AUDIO || readType == Book.BOOK_READ_TYPE_TTS) {
				listenTag.setVisibility(View.VISIBLE);
			} else {
				listenTag.setVisibility(View.GONE);
			}
			if (book.isDynamicPlate()) {
				updateListenTag(adapter, book.getBookId());
			} else {
				updateListenTag(adapter, book.getBookId());
			}
			activityIcon.setVisibility(View.GONE);
			updateTag.setVisibility(View.INVISIBLE);
			offShelfTag.setVisibility(View.GONE);
			deleteCheckBox.setVisibility(View.GONE);
            backgroundImage.setVisibility(View.VISIBLE);
			fromTag.setVisibility(View.GONE);
		}

		/**
		 * coverLayout is INVISIBLE rather than GONE, so it still takes its space in the cell. Each
		 * of the four slots shows one member's cover, or a title when no image is available.
		 */
		private void bindBookGroup(ShelfInfo info, ShelfAdapter adapter) {
			adContainer.setVisibility(View.GONE);

            coverLayout.setVisibility(View.INVISIBLE);
            
			bookGroupLayout.setVisibility(View.VISIBLE);
			final BookGroup bookGroup = info.bookGroup;
			nameText.setText(bookGroup.name);
			
			for (int i = 0; i < 4; i++) {
				// A null result means the group has fewer members than this slot, for example
				// slots 2 and 3 in a group of two books, and that slot is painted white.
				final ShelfInfo groupInfo = ListUtils.getItem(info.bookGroup.infos, i);
				if (groupInfo == null) {
					coverImages[i].setImageResource(R.color.white);
				} else {
					switch (groupInfo.showType) {
						// 书籍
						case ShelfInfo.TYPE_BOOK: {
							groupTitles[i].setVisibility(View.GONE);
							adapter.loadOppActCover(null, BookCoverUrls.getCoverUrl(coverImages[i], groupInfo.book), coverImages[i]);
							break;
						}
						
						// 本地书
						case ShelfInfo.TYPE_LOCAL_BOOK: {
							final LocalBook book = (LocalBook) groupInfo.book;
                            int type = book.type;

                            groupTitles[i].setText(book.name);
							if (type == 2) {
								coverImages[i].setImageURI(adapter.defaultBookCoverUri);
                                groupTitles[i].setVisibility(View.VISIBLE);
							} else if(type == 4){
								File coverFile = null;
								if (groupInfo.mLocakBookImageFile == null) {
									// The file found here is not stored on groupInfo, so the
									// lookup repeats on every bind of this group until
									// bindLocalBook caches it for that member.
									coverFile = BookCoverFiles.getEpubCoverFile(book.getPath());
								} else {
									coverFile = groupInfo.mLocakBookImageFile;
								}
								if (coverFile.exists()) {
									adapter.loadLocalCover(coverFile, coverImages[i]);
                                    groupTitles[i].setVisibility(View.GONE);
								} else {
									coverImages[i].setImageURI(adapter.defaultBookCoverUri);
                                    groupTitles[i].setVisibility(View.VISIBLE);
								}
                            }
							break;
						}
						// 网络书
						case ShelfInfo.TYPE_WEB_BOOK: {
							final WebBook book = (WebBook) groupInfo.book;
							if (StringUtil.isNotEmpty(book.cover)
									&& (book.cover.startsWith("http://") || book.cover.startsWith("https://"))) {
								adapter.loadOppActCover(null, BookCoverUrls.getCoverUrl(coverImages[i], book), coverImages[i]);
								groupTitles[i].setVisibility(View.GONE);
							} else {
								coverImages[i].setImageURI(adapter.defaultBookCoverUri);
					            groupTitles[i].setVisibility(View.VISIBLE);
					            groupTitles[i].setText(book.name);
							}
							break;
						}
						
						default: {
							break;
						}
					}
				}
			}
		}

		/**
		 * The book counts as playing only when the app's player service exists, is playing, and
		 * its current book has the same id. TextUtils.equals lets null ids compare without
		 * throwing.
		 */
		private void updateListenTag( ShelfAdapter adapter, String bookId) {
			PlayerService service = HMApp.getPlayer();
			boolean isPlaying = false;
			if(service!=null && service.isPlaying()){
				IBook iBook = service.getCurrentBook();
				if(iBook!=null && TextUtils.equals(iBook.getBookId(), bookId)){
					isPlaying = true;
				}
			}
			if (isPlaying) {
				listenTag.setVisibility(View.VISIBLE);
				// A fresh animation drawable is loaded on each bind. It is read back from the view
				// and started only if it is not already running.
				Drawable animationDrawable = ContextCompat.getDrawable(adapter.context, R.drawable.shelf_audio_animation);
				listenTag.setImageDrawable(animationDrawable);
				Drawable drawable = listenTag.getDrawable();
				if (drawable != null && drawable instanceof AnimationDrawable) {
					AnimationDrawable animation = (AnimationDrawable) drawable;
					if (!animation.isRunning()) {
						animation.start();
					}
				}
			} else {
				// When the book is not playing, the view gets the single icon loaded once in the
				// constructor, and the visibility set by the caller is left as it was.
				listenTag.setImageDrawable(adapter.listenTagIcon);
			}
		}
	}

	/**
	 * Local epub covers are decoded at the shared cover size, with progressive rendering and
	 * auto-rotation. Passing the view's current controller as the old one lets Fresco reuse it for
	 * the new request.
	 */
	private void loadLocalCover(File file, SimpleDraweeView imageView) {
		com.facebook.imagepipeline.request.ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(file)).setResizeOptions(new ResizeOptions(coverWidth, coverHeight)).setProgressiveRenderingEnabled(true).setAutoRotateEnabled(true).build();
		PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder().setImageRequest(request);
		controller = controller.setOldController(imageView.getController());
		controller = controller.setAutoPlayAnimations(true);
		imageView.setController(controller.build());
	}

	/**
	 * A blank URL gives the request a null source URI. The whole body sits in a try, so any
	 * exception goes to ExceptionHandler and the view keeps its previous image.
	 */
	private void loadOppActCover(final OppAct oppAct, String imgUrl, SimpleDraweeView imageView) {
		try {
			com.facebook.imagepipeline.request.ImageRequest request = ImageRequestBuilder.newBuilderWithSource(StringUtils.isBlank(imgUrl) ? null : Uri.parse(imgUrl)).setResizeOptions(decodeOptions).build();
			PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder().setImageRequest(request);
			controller = controller.setOldController(imageView.getController());
			
			com.facebook.drawee.controller.BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo> listener = new com.facebook.drawee.controller.BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo>() {

				@Override
				public void onFinalImageSet(final String id, @Nullable com.facebook.imagepipeline.image.ImageInfo imageInfo, @Nullable Animatable animatable) {
					imageLoaded = true;
				}

				@Override
				public void onIntermediateImageSet(final String id, @Nullable com.facebook.imagepipeline.image.ImageInfo imageInfo) {
				}
				
				@Override
				public void onFailure(final String id, @Nullable final Throwable throwable) {
					imageLoaded = false;
				}
				
			};
			controller = controller.setControllerListener(new com.facebook.drawee.controller.BaseControllerListener());
			controller = controller.setControllerListener(listener);
			imageView.setController(controller.build());
			if (oppAct != null) {
				ShelfStatistics.reportOppAdShow(oppAct, imageLoaded);
			}
			// This tag has no key, which does not clash with the holder because the holder lives
			// on the cell's root view, not on this image view.
			imageView.setTag(imageLoaded);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	/**
	 * -1 never matches an adapter position, so no cell animates until positionOfBook marks a new
	 * one.
	 */
	private void clearPendingAnimPosition() {
		this.pendingAnimPosition = -1;
	}
}
