/*
 * Shows one title row of the library's title list and switches that list to the title's issues on
 * a tap. The child views are looked up in onFinishInflate, so updateModel works only after
 * inflation; it keeps the DTO, sets the name and hides the divider for the last row. onClick walks
 * up to the enclosing LibraryListView and rebuilds it.
 */
package com.ralvavan.afdptemplatenextgen.library.view.title;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.library.view.LibraryListView;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.observer.IObserver;

/**
 * A title of the library's title list (its left or right column layout); a tap shows the title's
 * issues in the library list.
 */
public class LibraryTitleItemView extends LinearLayout implements IObserver<LibraryTitleItemView.LibraryTitleItemDTO>, View.OnClickListener {

    /**
     * A title of the list, and whether it is the last one (which has no divider under it).
     */
    public static class LibraryTitleItemDTO {

        private final Title _title;
        private final boolean _isLast;

        public LibraryTitleItemDTO(Title title, boolean isLast) {
            _title = title;
            _isLast = isLast;
        }

        public Title getTitle() {
            return _title;
        }

        public boolean isLast() {
            return _isLast;
        }
    }

    private TextView _nameView;
    private View _dividerView;
    private LibraryTitleItemDTO _dto;

    public LibraryTitleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        _nameView = (TextView) findViewById(R.id.library_title_name);
        _dividerView = findViewById(R.id.library_title_divider);
        setOnClickListener(this);
    }

    @Override
    public void updateModel(LibraryTitleItemDTO dto) {
        _dto = dto;
        _nameView.setText(dto.getTitle().getName());
        // GONE rather than INVISIBLE, so the last row takes no space for the divider.
        _dividerView.setVisibility(dto.isLast() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Walks up every ancestor, since the row may sit inside other layouts of the list; parent
        // ends as null when no LibraryListView encloses the row.
        ViewParent parent = getParent();
        while (parent != null && !(parent instanceof LibraryListView)) {
            parent = parent.getParent();
        }
        if (_dto != null && parent != null) {
            LibraryListView libraryListView = (LibraryListView) parent;
            // Cleared before the new builder runs, so the title rows give way to the issue list,
            // with the last readings enabled again.
            libraryListView.clear();
            libraryListView.new Builder().enableIssueList(_dto.getTitle().getId()).enableLastReadings().update();
        }
    }
}
