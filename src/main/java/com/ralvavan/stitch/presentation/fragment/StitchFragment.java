/*
 * Shows one store front in a RecyclerView built in code, keeping the front's key and language in
 * the arguments bundle, which loadStitch reads on every load. Each result from the controller
 * replaces the adapter's widgets and is reported to the host. A front that allows switching
 * languages triggers a second request for the key's languages, and its answer rebuilds the options
 * menu. Choosing a language writes it to the arguments and loads again, so the same path repeats.
 */
package com.ralvavan.stitch.presentation.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.stitch.presentation.R;
import com.ralvavan.stitch.presentation.adapter.StitchAdapter;
import com.ralvavan.stitch.presentation.controller.interfaces.StitchControllerInterface;
import com.ralvavan.stitch.presentation.entity.Stitch;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchDefaultActionProcessor;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;
import com.ralvavan.stitch.presentation.factory.interfaces.WidgetFactoryInterface;
import com.ralvavan.stitch.presentation.fragment.listener.StitchDefaultActionListener;
import com.ralvavan.stitch.presentation.view.AbsWidgetView;
import com.ralvavan.utils.ServiceLocator;

import java.util.List;
import java.util.Locale;

/**
 * A store front ("stitch"): its widgets one under the other, loaded through the
 * StitchControllerInterface (the kept one first, then the server's). A front with several
 * languages offers them in the options menu. Taps on widgets go to the host (parent fragment or
 * activity) that is a StitchDefaultActionListener; the host that is a StitchLoadedListener is told
 * the front's title.
 */
public class StitchFragment extends Fragment implements StitchControllerInterface.StitchListener, StitchDefaultActionProcessor {

    /**
     * A null key or language stays null in the bundle and falls back when read.
     */
    private static final String ARG_STITCH_KEY = "stitchKey";

    private static final String ARG_STITCH_LANGUAGE = "stitchLanguage";

    /** Group and first id of the languages in the options menu. */
    private static final int MENU_LANGUAGES = 100;

    /**
     * Told when the store front is loaded (its title) or could not be.
     */
    public interface StitchLoadedListener {
        void onStitchLoaded(@NonNull String stitchKey, @Nullable String stitchTitle, @Nullable ConnectionError error);
    }

    protected RecyclerView _recyclerView;

    protected StitchAdapter _adapter;

    protected Stitch _stitch;

    /** The languages of the store front, once asked for. */
    private List<Locale> _locales;

    /**
     * @param stitchKey    the key of the store front; null for the one loaded last (the server's
     *                     default one the first time)
     * @param stitchLanguage its language ("fr"); null for the device's
     */
    public static StitchFragment newInstance(String stitchKey, String stitchLanguage) {
        StitchFragment fragment = new StitchFragment();
        // Key and language live in the arguments, so the platform gives them back when it
        // recreates the fragment.
        fragment.setArguments(arguments(stitchKey, stitchLanguage));
        return fragment;
    }

    protected static Bundle arguments(String stitchKey, String stitchLanguage) {
        Bundle arguments = new Bundle();
        arguments.putString(ARG_STITCH_KEY, stitchKey);
        arguments.putString(ARG_STITCH_LANGUAGE, stitchLanguage);
        return arguments;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the options menu callbacks below are never called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        _recyclerView = new RecyclerView(inflater.getContext());
        _recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        // The factory comes from the ServiceLocator, and this fragment is the action processor
        // handed to every widget view.
        _adapter = new StitchAdapter(getWidgetFactory(), this);
        _recyclerView.setAdapter(_adapter);
        _recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only attached rows are children, so each visible widget view gets the list's
                // height and this scroll step, e.g. dy = 12 after scrolling 12 pixels down.
                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    View child = recyclerView.getChildAt(i);
                    if (child instanceof AbsWidgetView) {
                        ((AbsWidgetView) child).animateItemInRecyclerView(recyclerView.getHeight(), dx, dy);
                    }
                }
            }
        });
        return _recyclerView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading waits for the view, since stitchLoaded drops any result that arrives while
        // getView() is null.
        loadStitch();
    }

    public void loadStitch() {
        getStitchController().loadStitch(getStitchKey(), getStitchLocale(), this);
    }

    /**
     * Shows the store front again in another of its languages.
     */
    public void setStitchLanguage(Locale locale) {
        // Needs the arguments set by newInstance, or getArguments() is null and this throws; only
        // the language code is kept, so a locale for fr-FR is stored as "fr".
        getArguments().putString(ARG_STITCH_LANGUAGE, locale.getLanguage());
        loadStitch();
    }

    public String getStitchKey() {
        return getArguments() != null ? getArguments().getString(ARG_STITCH_KEY) : null;
    }

    public Locale getStitchLocale() {
        String language = getArguments() != null ? getArguments().getString(ARG_STITCH_LANGUAGE) : null;
        // The locale built here has a language and no country; with no stored language the
        // device's default locale is used.
        return language != null ? new Locale(language) : Locale.getDefault();
    }

    public Stitch getStitch() {
        return _stitch;
    }

    @Override
    public void stitchLoaded(Stitch stitch, boolean fromCache, ConnectionError error) {
        // A null front, or one arriving after the view is gone, is ignored and the previous front
        // stays shown.
        if (stitch == null || getView() == null) {
            return;
        }
        _stitch = stitch;
        _adapter.setWidgets(stitch.getWidgetsInterface());
        StitchLoadedListener loadedListener = getHost(StitchLoadedListener.class);
        if (loadedListener != null) {
            loadedListener.onStitchLoaded(stitch.getKey(), stitch.getDisplayName(), error);
        }
        // Languages are asked for once per fragment: after an answer with a list, later loads,
        // language switches included, skip this, while an error or a null list leaves _locales
        // null so the next load asks again.
        if (_locales == null && stitch.hasLocalisationsSwitch()) {
            loadLanguages(stitch.getKey());
        }
    }

    @Override
    public void onError(ConnectionError error) {
        StitchLoadedListener loadedListener = getHost(StitchLoadedListener.class);
        if (loadedListener != null && getView() != null) {
            // The listener's key must not be null, so a fragment opened without a key reports an
            // empty string.
            loadedListener.onStitchLoaded(getStitchKey() != null ? getStitchKey() : "", null, error);
        }
    }

    private void loadLanguages(String stitchKey) {
        getStitchController().loadStitchList(stitchKey, new StitchControllerInterface.LocalizationListener() {
            @Override
            public void stitchListWithKeyLoaded(List<Locale> localeList, ConnectionError error) {
                _locales = localeList;
                if (getActivity() != null) {
                    // Rebuilds the menu so onCreateOptionsMenu runs again with the languages;
                    // skipped once the fragment is detached.
                    getActivity().invalidateOptionsMenu();
                }
            }

            @Override
            public void onError(ConnectionError error) {
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // A single language gives no submenu. Each item is named in its own language, e.g. German
        // shows "Deutsch", and gets id MENU_LANGUAGES + 1 + i, so three languages get ids 101, 102
        // and 103.
        if (_locales != null && _locales.size() > 1) {
            SubMenu languages = menu.addSubMenu(Menu.NONE, MENU_LANGUAGES, Menu.NONE, R.string.stitch_language);
            for (int i = 0; i < _locales.size(); i++) {
                Locale locale = _locales.get(i);
                languages.add(MENU_LANGUAGES, MENU_LANGUAGES + 1 + i, i, locale.getDisplayName(locale));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the language items carry this group id, and the submenu entry itself goes to super.
        // Item 102 picks _locales.get(1).
        if (item.getGroupId() == MENU_LANGUAGES && _locales != null) {
            setStitchLanguage(_locales.get(item.getItemId() - MENU_LANGUAGES - 1));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A tap on a widget goes to the host that does the default actions.
     */
    @Override
    public void execute(Context context, StitchWidgetInterface widget) {
        // The tap goes to the parent fragment or activity that implements the listener; when
        // neither does, it is dropped.
        StitchDefaultActionListener actionListener = getHost(StitchDefaultActionListener.class);
        if (actionListener != null) {
            actionListener.process(widget);
        }
    }

    protected StitchControllerInterface getStitchController() {
        return ServiceLocator.getInstance().getService(StitchControllerInterface.class);
    }

    protected WidgetFactoryInterface getWidgetFactory() {
        return ServiceLocator.getInstance().getService(WidgetFactoryInterface.class);
    }

    /**
     * @return the parent fragment, else the activity, when it is of the type; else null
     */
    private <T> T getHost(Class<T> type) {
        // A null parent fragment fails isInstance, so a fragment placed directly in an activity
        // falls through to the activity.
        if (type.isInstance(getParentFragment())) {
            return type.cast(getParentFragment());
        }
        return type.isInstance(getActivity()) ? type.cast(getActivity()) : null;
    }
}
