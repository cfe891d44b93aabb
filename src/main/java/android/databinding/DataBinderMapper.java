/*
 * Links this app's data-binding layout to its binding class: getLayoutId turns a view's tag into a
 * layout id, getDataBinder makes the binding for that id, and convertBrIdToString names a
 * bindable-property id.
 */
package android.databinding;

import android.view.View;

import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.databinding.ActivityDebugBinding;

/**
 * The app's layouts with data binding and their binding classes (the data-binding compiler
 * generates this class): activity_debug, bound by ActivityDebugBinding.
 */
class DataBinderMapper {

    static final int TARGET_MIN_SDK = 16;

    /**
     * Indexed by bindable-property id: 0 is "_all", 1 "commonDebug", 2 "errorEmulation".
     */
    private static final String[] BR_NAMES = {"_all", "commonDebug", "errorEmulation"};

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.activity_debug) {
            return ActivityDebugBinding.bind(view, bindingComponent);
        }
        return null;
    }

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    int getLayoutId(String tag) {
        // Only this exact tag matches; any other tag, null included, gives 0.
        return "layout/activity_debug_0".equals(tag) ? R.layout.activity_debug : 0;
    }

    String convertBrIdToString(int id) {
        return id >= 0 && id < BR_NAMES.length ? BR_NAMES[id] : null;
    }
}
