/*
 * Animator callback that makes the hidden-apps activity's folder panel visible once the animation
 * it listens to ends, reaching the panel through the activity passed to its constructor.
 */
package valrodex.os.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class FolderVisibilityAnimatorListener extends AnimatorListenerAdapter {

    final HiddenAppsActivity hiddenAppsActivity;

    FolderVisibilityAnimatorListener(HiddenAppsActivity hiddenAppsActivity) {

        this.hiddenAppsActivity = hiddenAppsActivity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
         hiddenAppsActivity.folderMainLay.setVisibility(View.VISIBLE);
    }
}
