package animation;

import android.animation.ValueAnimator;

import com.renromex.obd2.views.ScanCarAnimationView;

/**
 * Feeds ScanProgressDialog's animators into the car view. Kind 0 is the pulse (ring phase of the
 * dots); kind 1 is the sweep (fill progress), which also lights each dot once the beam has
 * reached it.
 */
public final class CarAnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final ScanCarAnimationView view;
    public final int kind;

    public CarAnimationUpdateListener(ScanCarAnimationView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (Float) animation.getAnimatedValue();
        switch (this.kind) {
            case 0:
                view.dotPhase = value;
                break;
            default:
                view.progress = value;
                for (int i = 0; i < view.dotAlphas.length; i++) {
                    // Fades in over the last tenth of the sweep before the dot's position.
                    float alpha = (value - ScanCarAnimationView.dotPositions[i] + 0.1f) / 0.1f;
                    view.dotAlphas[i] = Math.max(0f, Math.min(1f, alpha));
                }
                break;
        }
        view.invalidate();
    }
}
