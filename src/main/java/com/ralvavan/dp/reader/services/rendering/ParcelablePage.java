/*
 * Carries a PDF path, a page index within that PDF and a maximum preview size through Android's
 * Parcel mechanism.
 */
package com.ralvavan.dp.reader.services.rendering;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A page of a PDF file to preview, with the longest side the preview may have; passed between
 * components.
 */
public class ParcelablePage implements Parcelable {

    private final String _pdfPath;
    private final int _pageIndexInPdf;
    private final int _maxPreviewSize;

    public ParcelablePage(String pdfPath, int pageIndexInPdf, int maxPreviewSize) {
        _pdfPath = pdfPath;
        _pageIndexInPdf = pageIndexInPdf;
        _maxPreviewSize = maxPreviewSize;
    }

    public String getPdfPath() {
        return _pdfPath;
    }

    public int getPageIndexInPdf() {
        return _pageIndexInPdf;
    }

    public int getMaxPreviewSize() {
        return _maxPreviewSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order path, page index, size, and CREATOR must read them back
        // in that same order.
        dest.writeString(_pdfPath);
        dest.writeInt(_pageIndexInPdf);
        dest.writeInt(_maxPreviewSize);
    }

    public static final Creator<ParcelablePage> CREATOR = new Creator<ParcelablePage>() {
        @Override
        public ParcelablePage createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the first readInt is the page index and
            // the second is the maximum size, matching writeToParcel.
            return new ParcelablePage(source.readString(), source.readInt(), source.readInt());
        }

        @Override
        public ParcelablePage[] newArray(int size) {
            return new ParcelablePage[size];
        }
    };
}
