/*
 * Opens the document at the path the launching intent gives and shows it in a ReaderView wired to
 * a ReflowController, which both supplies the pages' overlays and receives area selections. If the
 * document cannot be opened, a toast appears and the activity finishes before any view is made,
 * leaving view and controller null; the back, resume and pause handlers allow for that. Back
 * closes an open reflow first, and resume and pause are passed on to the maps of the page
 * currently shown.
 */
package com.ralvavan.dp.reader;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.map.LEMap;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.reflow.ReflowController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The reader: shows the document of a downloaded issue's folder (extra EXTRA_DOCUMENT_PATH) in a
 * ReaderView. A folder without a readable document shows an error and closes the reader. The
 * other extras are the kiosk's own, as KioskUtils.startReader passes them.
 */
public class ReaderActivity extends Activity {

    private static final String TAG = "ReaderActivity";

    /**
     * Of these extras, only the document path and the issue name are read in this class.
     */
    public static final String EXTRA_DOCUMENT_PATH = "documentPath";
    public static final String EXTRA_ISSUE_ID = "issueId";
    public static final String EXTRA_ISSUE_NAME = "issueName";
    public static final String EXTRA_ADDITIONAL_URL_PARAMETERS = "additionalURLParameters";
    public static final String EXTRA_CONVERTING_ISSUE_POPUP_TITLE = "convertingIssuePopUpTitle";
    public static final String EXTRA_CONVERTING_ISSUE_POPUP_MESSAGE = "convertingIssuePopUpMessage";
    public static final String EXTRA_SELECTED_ITEM = "selectedItem";

    private ReaderView _readerView;
    private ReflowController _reflowController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AVEDocument document;
        try {
            // An IOException from opening the path is the only failure handled here.
            document = AVEDocument.open(getIntent().getStringExtra(EXTRA_DOCUMENT_PATH));
        } catch (IOException e) {
            Log.w(TAG, "No document to read", e);
            Toast.makeText(this, R.string.afdpreader_document_error, Toast.LENGTH_LONG).show();
            // finish() does not end onCreate, so the return keeps the rest from running without a
            // document.
            finish();
            return;
        }
        setTitle(getIntent().getStringExtra(EXTRA_ISSUE_NAME));
        _readerView = new ReaderView(this);
        // The controller must exist before it is given to the view, and it is set as overlay
        // factory before setDocument, so the first pages shown already get its overlays.
        _reflowController = new ReflowController(this, _readerView, document);
        _readerView.setOverlayFactory(_reflowController);
        _readerView.setOnAreaSelectedListener(_reflowController);
        setContentView(_readerView);
        _readerView.setDocument(document);
    }

    public ReflowController getReflowController() {
        return _reflowController;
    }

    @Override
    public void onBackPressed() {
        // The controller is null when the document failed to open; back then behaves as usual.
        if (_reflowController != null && _reflowController.isReflowShown()) {
            _reflowController.closeReflow();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (LEMap map : maps()) {
            map.onActivityResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (LEMap map : maps()) {
            map.onActivityPause();
        }
    }

    /**
     * Only the current page's elements are scanned, so maps on other pages get no resume or pause.
     * Returns an empty list when the view was never made.
     */
    private List<LEMap> maps() {
        List<LEMap> maps = new ArrayList<>();
        if (_readerView != null) {
            for (LayoutElement<?> element : _readerView.getPager().getCurrentPage().getLayoutContainer().getLayoutElements()) {
                if (element instanceof LEMap) {
                    maps.add((LEMap) element);
                }
            }
        }
        return maps;
    }
}
