/*
 * Shows a store front and routes taps on its widgets. A child instance, flagged in its arguments,
 * saves the activity title when attached, shows the loaded store front's display name, and puts
 * the saved title back when destroyed unless the activity is finishing. Both execute and process
 * send a widget either to a new store fragment that replaces this one on the back stack, or to the
 * StoreKit deep link handler.
 */
package com.ralvavan.afdptemplatenextgen.store;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.stitch.presentation.entity.Stitch;
import com.ralvavan.stitch.presentation.entity.enums.StitchWidgetType;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;
import com.ralvavan.stitch.presentation.fragment.StitchFragment;
import com.ralvavan.stitch.presentation.fragment.listener.StitchDefaultActionListener;
import com.ralvavan.storekit.StoreKit;

/**
 * Store built from the store model (stitch) of a tile id. A widget that refers to another store
 * front opens it over this one (back returns here); the others open their detail screen.
 */
public class NextGenStitchKioskFragment extends StitchFragment implements StitchDefaultActionListener {

    private static final String ARG_IS_CHILD = "isChild";

    /** The screen's title before a child store front showed its own. */
    private CharSequence _parentTitle;

    /**
     * @param isChild true for a store opened from another store screen, false for the home's
     */
    public static NextGenStitchKioskFragment newInstance(String tileId, boolean isChild) {
        NextGenStitchKioskFragment fragment = new NextGenStitchKioskFragment();
        // The base class builds the bundle for the tile id; the child flag is added to that same
        // bundle before it is set.
        Bundle arguments = arguments(tileId, null);
        arguments.putBoolean(ARG_IS_CHILD, isChild);
        fragment.setArguments(arguments);
        return fragment;
    }

    private boolean isChild() {
        return getArguments() != null && getArguments().getBoolean(ARG_IS_CHILD);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Saved only once per instance, so a later attach keeps the title first seen.
        if (isChild() && _parentTitle == null) {
            _parentTitle = getActivity().getTitle();
        }
    }

    @Override
    public void stitchLoaded(Stitch stitch, boolean fromCache, ConnectionError error) {
        super.stitchLoaded(stitch, fromCache, error);
        // A failed load with no stitch leaves the current title.
        if (isChild() && stitch != null && getActivity() != null) {
            getActivity().setTitle(stitch.getDisplayName());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isChild() && getActivity() != null && !getActivity().isFinishing()) {
            getActivity().setTitle(_parentTitle);
        }
    }

    @Override
    public void execute(Context context, StitchWidgetInterface widget) {
        process(widget);
    }

    @Override
    public void process(@NonNull StitchWidgetInterface widget) {
        if (widget.getType() == StitchWidgetType.STITCH && !TextUtils.isEmpty(widget.getReference())) {
            // Replaces this fragment in its own container and adds the step to the back stack, so
            // back returns here; the four fades cover enter, exit and both back-stack moves.
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
                    .replace(getId(), StoreKit.getInstance().getFragmentFactory().getStitchFragment(widget.getReference()))
                    .addToBackStack(null).commit();
        } else if (getActivity() != null) {
            StoreKit.getInstance().getDeepLinkHandler().handle(getActivity(), widget.getType(), widget.getReference());
        }
    }
}
