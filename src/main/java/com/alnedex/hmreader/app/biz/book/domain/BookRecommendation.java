package com.alnedex.hmreader.app.biz.book.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Books recommended at the end of a book, shown on an H5 page; handed to the page as an argument.
 */
public class BookRecommendation implements Parcelable {

    /** The book just read. */
    public String bookId;
    public String recommendType;
    /** Ids of the recommended books. */
    public String recommendIds;
    /** The page showing them: absolute, or a path on the app's H5 server. */
    public String h5Url;

    public BookRecommendation() {
    }

    protected BookRecommendation(Parcel in) {
        bookId = in.readString();
        recommendType = in.readString();
        recommendIds = in.readString();
        h5Url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bookId);
        dest.writeString(recommendType);
        dest.writeString(recommendIds);
        dest.writeString(h5Url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BookRecommendation> CREATOR = new Creator<BookRecommendation>() {
        @Override
        public BookRecommendation createFromParcel(Parcel in) {
            return new BookRecommendation(in);
        }

        @Override
        public BookRecommendation[] newArray(int size) {
            return new BookRecommendation[size];
        }
    };
}
