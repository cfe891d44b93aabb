package com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.transition;

import android.annotation.TargetApi;
import android.app.SharedElementCallback;
import android.os.Build;
import android.view.View;

import java.util.List;

/**
 * Shared-element callback of the screens whose covers move into the next screen: the covers are
 * shown again once the transition is over, as the framework may leave them hidden under the
 * transition's overlay.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class OverlaySharedElementCallback extends SharedElementCallback {

    @Override
    public void onSharedElementEnd(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
        // Runs after the framework's own handling, so the visibility set here is what remains.
        super.onSharedElementEnd(sharedElementNames, sharedElements, sharedElementSnapshots);
        // Every shared element is shown again, whatever visibility the transition left it with.
        for (View sharedElement : sharedElements) {
            sharedElement.setVisibility(View.VISIBLE);
        }
    }
}
