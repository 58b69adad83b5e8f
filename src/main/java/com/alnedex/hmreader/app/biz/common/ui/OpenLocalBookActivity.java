/*
 * Receives a book opened from outside the app and turns it into a local book on the shelf. The
 * activity reads the intent's data URI, passes content URIs or txt/epub file paths to
 * MainActivity.readBookFromOutter, and finishes on every path without showing any UI. The static
 * helpers form a reading pipeline. tryReadBook calls copyFileAsync, which runs copyFile on an IO
 * thread for content URIs. copyFile copies the stream into the book directory, using a media-store
 * query and then URI-string parsing to recover a txt/epub name when the URI lacks one. tryReadBook
 * then builds a LocalBook, records the open, adds it to the shelf and calls back on the main
 * thread.
 */
package com.alnedex.hmreader.app.biz.common.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.iflytek.common.util.io.FileUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.iflytek.lab.util.rx.RxVoid;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.biz.book.helper.BookHelper;
import com.alnedex.hmreader.app.biz.shelf.ShelfManager;
import com.alnedex.hmreader.common.file.BookCoverFiles;
import com.alnedex.hmreader.common.util.ExceptionHandler;
import com.alnedex.hmreader.common.util.EpubUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLDecoder;

public class OpenLocalBookActivity extends HMBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		openBookFromIntent();
	}

	/**
	 * Every branch ends in finish(), so the activity never stays on screen. Content URIs are
	 * passed on whole as a string because they have no usable file path. File URIs are reduced to
	 * their path and passed on only when the suffix is txt or epub, compared case-insensitively,
	 * so a path such as /sdcard/a.PDF is dropped without notice.
	 */
	private void openBookFromIntent() {
		Intent intent = getIntent();
		Uri uri = intent.getData();
		if (uri == null) {
			finish();
			return;
		}

		if (TextUtils.equals(uri.getScheme(), "content")) {
			MainActivity.readBookFromOutter(this, uri.toString());
			finish();
			return;
		}

		String filePath = uri.getPath();
		if (StringUtils.isBlank(filePath)) {
			finish();
			return;
		}

		String suffix = FileUtils.getSuffixName(filePath);
		if (StringUtils.equalsIgnoreCase("txt", suffix) || StringUtils.equalsIgnoreCase("epub", suffix)) {
			MainActivity.readBookFromOutter(this, filePath);
		}

		finish();
	}

	/**
	 * Copies the content behind a content URI into the book directory and returns the new file's
	 * absolute path. It returns null when no txt/epub name can be found or when any step throws,
	 * because every Throwable is swallowed. The name comes from the URI string first; only when
	 * that lacks a txt or epub suffix does it fall back to the media-store query and then to
	 * parsing the URI string.
	 */
	public static String copyFile(Uri uri, ContentResolver cr) {
		ParcelFileDescriptor pfd = null;
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		String newPath = null;
		try {
			// uri的最后一个部分是文件名
			String name = FileUtils.getFileNameFromPath(uri.toString());
			// Percent-decoding turns a segment such as My%20Book.epub into My Book.epub; the
			// one-argument decoder also turns '+' into a space.
			String decodeName = URLDecoder.decode(name);
			if (StringUtils.isBlank(decodeName)) {
				return newPath;
			}

			File newFile = null;
			String suffix = FileUtils.getSuffixName(decodeName);
			if (!StringUtils.equalsIgnoreCase("txt", suffix) && !StringUtils.equalsIgnoreCase("epub", suffix)) {
				String filePath = getFilePathFromContentUri(uri, cr);
				if (StringUtils.isBlank(filePath)) {
					filePath = getFilePathFromUriHuaWei(uri);
				}

				if (StringUtils.isBlank(filePath)) {
					return newPath;
				}

				String filePathSuffix = FileUtils.getSuffixName(filePath);
				if (!StringUtils.equalsIgnoreCase("txt", filePathSuffix) && !StringUtils.equalsIgnoreCase("epub", filePathSuffix)) {
					return newPath;
				} else {
					// The recovered path wins here: its file name replaces the URI's name, so the
					// copy keeps the txt/epub suffix.
					decodeName = FileUtils.getFileNameFromPath(filePath);
				}

			}

			// 只保留文件名部分，目标文件始终位于书籍目录下
			decodeName = new File(decodeName).getName();
			if (StringUtils.isBlank(decodeName) || ".".equals(decodeName) || "..".equals(decodeName)) {
				return newPath;
			}

			// The descriptor is opened only after every name check passes, so a rejected URI never
			// opens a stream; FileOutputStream truncates any existing file at the target.
			pfd = cr.openFileDescriptor(uri, "r");
			newFile = BookCoverFiles.getBookFile(decodeName);
			fis = new FileInputStream(pfd.getFileDescriptor());
			bis = new BufferedInputStream(fis);
			fos = new FileOutputStream(newFile);

			com.iflytek.lab.util.FileUtils.copy(bis, fos);

			// Assigned only after copy returns, so any exception during copying leaves the result
			// null.
			newPath = newFile.getAbsolutePath();
		} catch (Throwable t) {
		} finally {
			// The finally block also runs on the early returns inside try, which return the
			// still-null newPath.
			com.iflytek.lab.util.FileUtils.closeObj(fis);
			com.iflytek.lab.util.FileUtils.closeObj(bis);
			com.iflytek.lab.util.FileUtils.closeObj(fos);
			com.iflytek.lab.util.FileUtils.closeParcelFileDescriptor(pfd);
		}
		return newPath;
	}

	/**
	 * Queries the media-store DATA column for the URI and returns its value. It returns null when
	 * the column is absent or when anything throws: a null cursor fails on moveToFirst, and an
	 * empty result fails on getString, and both land in the catch.
	 */
	public static String getFilePathFromContentUri(Uri uri, ContentResolver cr) {
		Cursor cursor = null;
		String path = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = cr.query(uri, proj, null, null, null);
			cursor.moveToFirst();

			int column = cursor.getColumnIndex(proj[0]);
			if (column < 0) {
				return path;
			}

			path = cursor.getString(column);
		} catch (Throwable t) {
		} finally {
			com.iflytek.lab.util.FileUtils.closeCursor(cursor);
		}
		return path;
	}

	// 从华为文件管理器等的uri中直接解析出文件路径
	public static String getFilePathFromUriHuaWei(Uri uri) {
		String filePath = null;
		String contentPrefix = "content://com.huawei.hidisk.fileprovider/root/storage/emulated/";
		String path = uri.toString();
		// With the known prefix, everything up to and including /root is cut off, so
		// …/root/storage/emulated/0/a.txt becomes /storage/emulated/0/a.txt. The prefix test uses
		// the lowercased string, but the cut uses the original. Otherwise the text from the first
		// /storage/ onward is taken, and null is returned when there is none.
		if (path.toLowerCase().startsWith(contentPrefix)) {
			filePath = URLDecoder.decode(path.substring("content://com.huawei.hidisk.fileprovider/root".length()));
		} else {
			int index = path.toLowerCase().indexOf("/storage/");
			if (index >= 0) {
				filePath = URLDecoder.decode(path.substring(index));
			}
		}
		return filePath;
	}

	/**
	 * Content URIs are copied lazily on an IO thread once subscribed. Any other string is treated
	 * as a local path already and emitted unchanged as a success. A failed copy emits a DTO built
	 * with 5 rather than calling onError.
	 */
	public static Observable<DTO<String>> copyFileAsync(final HMBaseActivity activity, String uri) {
		final Uri parseUri = Uri.parse(uri);
		if (TextUtils.equals(parseUri.getScheme(), "content")) {
			return Observable.create(new ObservableOnSubscribe<DTO<String>>() {

				@Override
				public void subscribe(ObservableEmitter<DTO<String>> e) throws Exception {
					String newPath = OpenLocalBookActivity.copyFile(parseUri, activity.getContentResolver());
					if (StringUtils.isBlank(newPath)) {
						RxUtils.onNextAndComplete(e, new DTO<String>(5));
					} else {
						RxUtils.onNextAndComplete(e, DTO.success(newPath));
					}
				}
			}).subscribeOn(Schedulers.io());
		} else {
			return Observable.just(DTO.success(uri));
		}
	}

	public interface BookOpenCallback {
		void onBookOpened(HMBaseActivity context, LocalBook book);
	}

	/**
	 * Shows a loading dialog, copies and parses the file off the main thread, and delivers the
	 * result on the main thread. doFinally hides the dialog after success, error or disposal.
	 */
	public static final void tryReadBook(final HMBaseActivity activity, String uri, final BookOpenCallback listener) {
		activity.showLoadingDialog("正在加载...", false);
		copyFileAsync(activity, uri).flatMap(new Function<DTO<String>, ObservableSource<DTO<LocalBook>>>() {
			@Override
			public ObservableSource<DTO<LocalBook>> apply(DTO<String> stringDTO) throws Exception {
				return toLocalBook(stringDTO);
			}

			// Only txt and epub paths become a LocalBook, and an epub path also passes the string
			// returned by EpubUtils.parse to the constructor. A failed upstream DTO, a blank path
			// or any other suffix yields a DTO carrying the upstream errorType.
			private ObservableSource<DTO<LocalBook>> toLocalBook(DTO<String> stringDTO) throws Exception {
				if (stringDTO.success() && StringUtils.isNotBlank(stringDTO.data)) {
					String suffix = FileUtils.getSuffixName(stringDTO.data);
					if (StringUtils.equalsIgnoreCase("txt", suffix)) {
						return Observable.just(DTO.success(new LocalBook(stringDTO.data, null)));
					} else if (StringUtils.equalsIgnoreCase("epub", suffix)) {
						String epubInfo = EpubUtils.parse(stringDTO.data);
						return Observable.just(DTO.success(new LocalBook(stringDTO.data, epubInfo)));
					}
				}
				return Observable.just(new DTO<LocalBook>(stringDTO.errorType));
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doFinally(new Action() {
			@Override
			public void run() throws Exception {
				activity.hideLoadingDialog();
			}
		}).subscribe(new Consumer<DTO<LocalBook>>() {

			@Override
			public void accept(DTO<LocalBook> localBookDTO) throws Exception {
				handleResult(localBookDTO);
			}

			// The open is recorded under the "txt" label for type 2 or the "epub" label for type
			// 4. Any other type records nothing but is still added to the shelf. The listener runs
			// only when addBook emits a value.
			private void handleResult(DTO<LocalBook> localBookDTO) throws Exception {
				LocalBook localBook = localBookDTO.data;
				if (localBook != null) {
					if (localBook.type == 2) {
						BookHelper.recordOpen(localBook.name, "txt", localBook.fileSize);
					} else if (localBook.type == 4) {
						BookHelper.recordOpen(localBook.name, "epub", localBook.fileSize);
					}
					ShelfManager.getInstance().addBook(localBook).subscribe(new Consumer<DTO<RxVoid>>() {
						@Override
						public void accept(DTO<RxVoid> saved) throws Exception {
							listener.onBookOpened(activity, localBook);
						}
					});
				} else {
					Logging.e("OpenLocalBookActivity", "解析出错: " + localBookDTO.errorType);
					activity.showToast("打开文件失败");
				}
			}
		}, new Consumer<Throwable>() {
			@Override
			public void accept(Throwable throwable) throws Exception {
				handleError(throwable);
			}

			// Receives errors thrown anywhere in the chain, including those from EpubUtils.parse
			// or from the success consumer. Each one shows a toast and is passed to
			// ExceptionHandler.
			private void handleError(Throwable t) throws Exception {
				Logging.e("OpenLocalBookActivity", "解析出错");
				activity.showToast("打开文件失败");
				ExceptionHandler.handle(t);
			}
		});
	}
}
